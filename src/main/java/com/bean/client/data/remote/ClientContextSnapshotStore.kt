/*
 * Keeps the device ID in memory only after initializeAfterPrivacyConsent runs; before that,
 * currentDeviceIdOrNull returns null.
 */
package com.bean.client.data.remote

import android.content.Context

/**
 * 隐私确认通过后创建客户端上下文，并记录已批准的设备标识。
 */
@Suppress("DEPRECATION")
object ClientContextSnapshotStore {
    @Volatile
    private var approvedDeviceId: String? = null

    fun initializeAfterPrivacyConsent(context: Context): ClientContext {
        val created = ClientContextProvider(context).newContext()
        // An ID that is blank after trimming is stored as null.
        approvedDeviceId = created.deviceId.trim().takeIf { it.isNotBlank() }
        return created
    }

    fun currentDeviceIdOrNull(): String? = approvedDeviceId
}
