/*
 * Result of classifying a drag: still inside the slop, clearly horizontal, or anything else.
 */
package com.bean.client.home.ui

enum class HomeTemplateGestureDirection {
    UNDECIDED,
    HORIZONTAL,
    VERTICAL
}
