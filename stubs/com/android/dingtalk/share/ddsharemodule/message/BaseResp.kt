// Stand-in for the DingTalk share SDK's BaseResp (com.android.dingtalk.share.ddsharemodule.message), not served by any registry here.
package com.android.dingtalk.share.ddsharemodule.message

abstract class BaseResp {
    @JvmField
    var mErrCode: Int = ErrCode.ERR_OK

    @JvmField
    var mErrStr: String? = null

    @JvmField
    var mTransaction: String? = null

    abstract val type: Int

    object ErrCode {
        const val ERR_OK = 0
    }
}
