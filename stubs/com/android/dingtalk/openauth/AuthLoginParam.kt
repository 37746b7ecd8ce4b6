// Stand-in for the DingTalk open-auth SDK's AuthLoginParam (com.android.dingtalk.openauth), not served by any registry here.
package com.android.dingtalk.openauth

class AuthLoginParam private constructor(
    val appId: String,
    val redirectUri: String,
    val responseType: String,
    val scope: String,
    val nonce: String,
    val state: String,
    val prompt: String,
) {
    class AuthLoginParamBuilder private constructor() {
        private var appId = ""
        private var redirectUri = ""
        private var responseType = ""
        private var scope = ""
        private var nonce = ""
        private var state = ""
        private var prompt = ""

        fun appId(value: String) = apply { appId = value }

        fun redirectUri(value: String) = apply { redirectUri = value }

        fun responseType(value: String) = apply { responseType = value }

        fun scope(value: String) = apply { scope = value }

        fun nonce(value: String) = apply { nonce = value }

        fun state(value: String) = apply { state = value }

        fun prompt(value: String) = apply { prompt = value }

        fun build() = AuthLoginParam(appId, redirectUri, responseType, scope, nonce, state, prompt)

        companion object {
            @JvmStatic
            fun newBuilder() = AuthLoginParamBuilder()
        }
    }
}
