/*
 * Single-method hook that schedules recovery of pending voice uploads, given the Application
 * instance.
 */
package com.bean.client.recording.navigation

import android.app.Application

/**
 * 待上传语音的恢复调度接口。
 */
fun interface PendingVoiceUploadRecovery {
    fun schedule(application: Application)
}
