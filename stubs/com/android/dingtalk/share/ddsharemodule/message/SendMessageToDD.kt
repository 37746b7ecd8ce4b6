// Stand-in for the DingTalk share SDK's SendMessageToDD (com.android.dingtalk.share.ddsharemodule.message), not served by any registry here.
package com.android.dingtalk.share.ddsharemodule.message

object SendMessageToDD {
    const val TYPE = 1

    class Req : BaseReq() {
        @JvmField
        var mMediaMessage: DDMediaMessage? = null

        override val type: Int
            get() = TYPE
    }

    class Resp : BaseResp() {
        override val type: Int
            get() = TYPE
    }
}
