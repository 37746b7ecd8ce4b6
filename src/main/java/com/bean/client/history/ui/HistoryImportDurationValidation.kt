/*
 * Outcomes of checking an import's duration against the allowed range.
 */
package com.bean.client.history.ui

enum class HistoryImportDurationValidation {
    VALID,
    MISSING,
    TOO_LONG,
}
