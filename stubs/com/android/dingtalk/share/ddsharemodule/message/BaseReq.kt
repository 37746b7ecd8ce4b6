// Stand-in for the DingTalk share SDK's BaseReq (com.android.dingtalk.share.ddsharemodule.message), not served by any registry here.
package com.android.dingtalk.share.ddsharemodule.message

abstract class BaseReq {
    @JvmField
    var mTransaction: String? = null

    abstract val type: Int
}
