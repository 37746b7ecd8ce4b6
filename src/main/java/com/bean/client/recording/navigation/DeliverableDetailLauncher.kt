/*
 * Opens the detail screen of one deliverable from a Context.
 */
package com.bean.client.recording.navigation

import android.content.Context

fun interface DeliverableDetailLauncher {
    fun openDeliverableDetail(
        context: Context,
        args: DeliverableDetailRouteArgs,
    )
}
