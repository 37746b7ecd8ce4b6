/*
 * Single-method hook that opens the recording detail screen from route arguments and returns
 * nothing.
 */
package com.bean.client.recording.navigation

import android.content.Context

/** 打开录音详情页。 */
fun interface RecordingDetailLauncher {
    fun openRecordingDetail(context: Context, args: RecordingDetailRouteArgs)
}
