// Stand-in for the Aliyun push SDK's CloudPushService (com.alibaba.sdk.android.push), not served by any registry here.
// register() gives this install a device id, bindAccount() binds an account to it, and deliverMessage /
// deliverNotification / openNotification hand a push sent to this device to the app's MessageReceiver
// the way the SDK does: a broadcast to the app's own package with the SDK's receiver actions.
package com.alibaba.sdk.android.push

import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import java.util.UUID
import org.json.JSONObject

class CloudPushService internal constructor(private val config: PushInitConfig) {
    @Volatile
    var deviceId: String? = null
        private set

    @Volatile
    var boundAccount: String? = null
        private set

    private var logLevel = 0

    fun setLogLevel(level: Int) {
        logLevel = level
    }

    fun register(context: Context, callback: CommonCallback) {
        if (config.appKey.isBlank() || config.appSecret.isBlank()) {
            callback.onFailed("10000", "appKey or appSecret missing")
            return
        }
        // The id is kept per install, as the SDK keeps it.
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val id = prefs.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }
        deviceId = id
        callback.onSuccess("success")
    }

    fun bindAccount(account: String, callback: CommonCallback) {
        if (deviceId.isNullOrBlank()) {
            callback.onFailed("10001", "device not registered")
            return
        }
        boundAccount = account
        callback.onSuccess("success")
    }

    /** A pass-through message (MessageReceiver.onMessage). False while this device is not registered. */
    fun deliverMessage(context: Context, title: String?, content: String?): Boolean =
        send(context, Intent(MessageReceiver.ACTION_RECEIVE).putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_MESSAGE)
            .putExtra(MessageReceiver.EXTRA_TITLE, title).putExtra(MessageReceiver.EXTRA_CONTENT, content))

    /** A notification arriving (MessageReceiver.onNotification). */
    fun deliverNotification(context: Context, title: String?, summary: String?, extraMap: Map<String, String>?): Boolean =
        send(context, Intent(MessageReceiver.ACTION_RECEIVE).putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION)
            .putExtra(MessageReceiver.EXTRA_TITLE, title).putExtra(MessageReceiver.EXTRA_CONTENT, summary)
            .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap?.let { JSONObject(it).toString() }))

    /** The user tapping a shown notification (MessageReceiver.onNotificationOpened). */
    fun openNotification(context: Context, title: String?, summary: String?, extraMap: Map<String, String>?): Boolean =
        send(context, Intent(MessageReceiver.ACTION_OPENED)
            .putExtra(MessageReceiver.EXTRA_TITLE, title).putExtra(MessageReceiver.EXTRA_CONTENT, summary)
            .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap?.let { JSONObject(it).toString() }))

    private fun send(context: Context, intent: Intent): Boolean {
        if (deviceId.isNullOrBlank()) return false
        context.sendBroadcast(intent.setPackage(context.packageName))
        return true
    }

    private companion object {
        const val PREFS = "aliyun_push_stand_in"
        const val KEY_DEVICE_ID = "device_id"
    }
}
