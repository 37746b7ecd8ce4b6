/*
 * Registers the push SDK's offline vendor channels for an application, one channel after another
 * in a fixed order. Each private registrar trims its credential strings. If any required value is
 * blank it logs a skip event and returns; otherwise it hands the SDK call to registerChannel.
 * registerChannel runs that call inside runCatching, so an exception from one channel is logged
 * through PushDiagnostics and does not stop the later ones.
 */
package com.bean.client.push

import android.app.Application
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.register.GcmRegister
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister

object PushChannelRegistrar {
    private const val TAG = "PushChannelRegistrar"

    /**
     * Each registrar returns normally whether it skips or its SDK call throws, so all seven
     * channels are attempted on every call.
     */
    fun registerOfflineChannels(application: Application) {
        registerXiaomi(application)
        registerHuawei(application)
        registerHonor(application)
        registerVivo(application)
        registerOppo(application)
        registerMeizu(application)
        registerFcm(application)
    }

    private fun registerXiaomi(application: Application) {
        val appId = "YOUR_XIAOMI_APP_ID".trim()
        val appKey = "YOUR_XIAOMI_APP_KEY".trim()
        // Both values must be non-blank after trimming. A whitespace-only value counts as missing
        // and produces a skip log instead of an SDK call.
        if (appId.isBlank() || appKey.isBlank()) {
            PushDiagnostics.i(TAG, "event=push_channel_skip channel=xiaomi reason=missing_config")
            return
        }
        registerChannel("xiaomi") {
            MiPushRegister.register(application.applicationContext, appId, appKey)
        }
    }

    private fun registerHuawei(application: Application) {
        val appId = "YOUR_HUAWEI_APP_ID".trim()
        // Only the id gates this channel, and it is not passed on, because the SDK call takes just
        // the Application.
        if (appId.isBlank()) {
            PushDiagnostics.i(TAG, "event=push_channel_skip channel=huawei reason=missing_config")
            return
        }
        registerChannel("huawei") {
            HuaWeiRegister.register(application)
        }
    }

    private fun registerHonor(application: Application) {
        val appId = "".trim()
        if (appId.isBlank()) {
            PushDiagnostics.i(TAG, "event=push_channel_skip channel=honor reason=missing_config")
            return
        }
        registerChannel("honor") {
            HonorRegister.register(application)
        }
    }

    private fun registerVivo(application: Application) {
        val appId = "".trim()
        val appKey = "".trim()
        // The id and key decide whether the call happens, but the SDK call receives only the
        // application context.
        if (appId.isBlank() || appKey.isBlank()) {
            PushDiagnostics.i(TAG, "event=push_channel_skip channel=vivo reason=missing_config")
            return
        }
        registerChannel("vivo") {
            VivoRegister.register(application.applicationContext)
        }
    }

    private fun registerOppo(application: Application) {
        val appId = "YOUR_OPPO_APP_KEY".trim()
        val appKey = "YOUR_OPPO_APP_SECRET".trim()
        if (appId.isBlank() || appKey.isBlank()) {
            PushDiagnostics.i(TAG, "event=push_channel_skip channel=oppo reason=missing_config")
            return
        }
        registerChannel("oppo") {
            OppoRegister.register(application.applicationContext, appId, appKey)
        }
    }

    private fun registerMeizu(application: Application) {
        val appId = "".trim()
        val appKey = "".trim()
        if (appId.isBlank() || appKey.isBlank()) {
            PushDiagnostics.i(TAG, "event=push_channel_skip channel=meizu reason=missing_config")
            return
        }
        registerChannel("meizu") {
            MeizuRegister.register(application.applicationContext, appId, appKey)
        }
    }

    private fun registerFcm(application: Application) {
        val projectId = "".trim()
        val appId = "".trim()
        val apiKey = "".trim()
        val senderId = "".trim()
        // All four values are required, so a single blank one is enough to skip the channel.
        if (
            projectId.isBlank() ||
            appId.isBlank() ||
            apiKey.isBlank() ||
            senderId.isBlank()
        ) {
            PushDiagnostics.i(TAG, "event=push_channel_skip channel=fcm reason=missing_config")
            return
        }
        registerChannel("fcm") {
            GcmRegister.register(application.applicationContext, projectId, appId, apiKey, senderId)
        }
    }

    /**
     * The block returns the SDK's Boolean, which is only logged as started; a false result is
     * neither retried nor raised. Any Throwable from the block is caught. Its message is flattened
     * and cut to 160 characters by sanitize, and the throwable itself goes to the error log for
     * the stack trace.
     */
    private fun registerChannel(channel: String, block: () -> Boolean) {
        runCatching {
            val started = block()
            PushDiagnostics.i(TAG, "event=push_channel_register channel=$channel started=$started")
        }.onFailure { error ->
            PushDiagnostics.e(
                TAG,
                "event=push_channel_register_exception channel=$channel message=${PushDiagnostics.sanitize(error.message)}",
                error
            )
        }
    }
}
