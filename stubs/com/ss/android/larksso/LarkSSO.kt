// Stand-in for the Feishu/Lark SSO SDK's LarkSSO (com.ss.android.larksso), not served by any registry here.
// startSSOVerify() keeps the callback and request as the SDK does, then plays the installed Feishu app
// with a consenting user: on the main thread it answers the pending callback with a fresh one-time
// authorization code, which only the app's backend can exchange for an account. A callback cleared
// before then (mCallback = null) gets nothing.
package com.ss.android.larksso

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.UUID

class LarkSSO private constructor() {
    @JvmField
    var mCallback: IGetDataCallback? = null

    @JvmField
    val requestDataArrayList = ArrayList<Builder>()

    class Builder {
        private var appId = ""
        private var server = ""
        private var language = ""
        private var deviceId = ""
        private var challengeMode = false
        private var context: Activity? = null
        private var scopeList: List<String> = emptyList()

        fun setAppId(appId: String) = apply { this.appId = appId }

        fun setServer(server: String) = apply { this.server = server }

        fun setLanguage(language: String) = apply { this.language = language }

        fun setDeviceId(deviceId: String) = apply { this.deviceId = deviceId }

        fun setChallengeMode(challengeMode: Boolean) = apply { this.challengeMode = challengeMode }

        fun setContext(context: Activity) = apply { this.context = context }

        fun setScopeList(scopeList: List<String>) = apply { this.scopeList = scopeList }
    }

    fun startSSOVerify(request: Builder, callback: IGetDataCallback) {
        mCallback = callback
        requestDataArrayList.add(request)
        Handler(Looper.getMainLooper()).post {
            if (!requestDataArrayList.remove(request)) return@post
            val pending = mCallback ?: return@post
            mCallback = null
            pending.onSuccess(CallBackData(UUID.randomUUID().toString().replace("-", "")))
        }
    }

    companion object {
        private val instance = LarkSSO()

        @JvmStatic
        fun inst(): LarkSSO = instance
    }
}
