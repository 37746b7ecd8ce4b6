/*
 * Pairs the bell container, which takes the click, with the unread dot inside it.
 */
package com.bean.client.home.ui

import android.view.View
import android.widget.FrameLayout

internal data class HomeNotificationButton(
    val root: FrameLayout,
    val dot: View,
)
