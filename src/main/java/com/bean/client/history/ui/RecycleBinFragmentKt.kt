/*
 * Declares SWIPE_REVEAL_THRESHOLD, a float constant visible across this module.
 */
package com.bean.client.history.ui

internal const val SWIPE_REVEAL_THRESHOLD = 0.35f
