// Stand-in for the DingTalk share SDK's IDDAPIEventHandler (com.android.dingtalk.share.ddsharemodule), not served by any registry here.
package com.android.dingtalk.share.ddsharemodule

import com.android.dingtalk.share.ddsharemodule.message.BaseReq
import com.android.dingtalk.share.ddsharemodule.message.BaseResp

interface IDDAPIEventHandler {
    fun onReq(req: BaseReq)

    fun onResp(resp: BaseResp)
}
