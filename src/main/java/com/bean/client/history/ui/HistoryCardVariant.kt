/*
 * Names the four layouts a history card can be drawn in.
 */
package com.bean.client.history.ui

enum class HistoryCardVariant {
    COMPACT,
    SIMPLE_GENERATING,
    SIMPLE,
    FULL,
}
