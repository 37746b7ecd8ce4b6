/*
 * A fun interface, so a lambda can build the Intent from context, record id and optional tool.
 */
package com.bean.client.recording.navigation

import android.content.Context
import android.content.Intent

fun interface SelectGenerateToolNavigator {
    fun createIntent(
        context: Context,
        recordId: String,
        preselectedTool: String?,
    ): Intent
}
