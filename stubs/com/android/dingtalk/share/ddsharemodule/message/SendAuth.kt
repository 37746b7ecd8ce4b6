// Stand-in for the DingTalk share SDK's SendAuth (com.android.dingtalk.share.ddsharemodule.message), not served by any registry here.
// Only the response is used: DingTalk's answer to a sign-in, with the one-time code and the request's state.
package com.android.dingtalk.share.ddsharemodule.message

object SendAuth {
    const val TYPE = 100

    class Resp : BaseResp() {
        var code: String? = null
        var state: String? = null

        override val type: Int
            get() = TYPE
    }
}
