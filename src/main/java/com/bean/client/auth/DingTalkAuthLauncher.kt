/*
 * Suspending request, started from an Activity, for a DingTalk authorization code for a given
 * purpose.
 */
package com.bean.client.auth

import android.app.Activity

interface DingTalkAuthLauncher {
    suspend fun requestCode(activity: Activity, purpose: DingTalkAuthPurpose): DingTalkAuthResult
}
