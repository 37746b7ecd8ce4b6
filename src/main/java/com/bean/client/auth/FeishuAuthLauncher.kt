/*
 * Suspending contract that returns a Feishu authorization outcome for an Activity and a given
 * purpose.
 */
package com.bean.client.auth

import android.app.Activity

interface FeishuAuthLauncher {
    suspend fun requestCode(activity: Activity, purpose: FeishuAuthPurpose): FeishuAuthResult
}
