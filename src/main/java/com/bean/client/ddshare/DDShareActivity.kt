/*
 * Handles DingTalk share SDK callbacks: each launch or new intent hands the activity's current
 * intent to a DDShare API built from the cached app key, which dispatches to onReq or onResp, and
 * then the activity finishes. Auth responses are forwarded to DingTalkAuthEventBus as a
 * DingTalkAuthResponse; other responses are only logged. Without an app key the intent is not
 * handled at all.
 */
package com.bean.client.ddshare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler
import com.android.dingtalk.share.ddsharemodule.message.BaseReq
import com.android.dingtalk.share.ddsharemodule.message.BaseResp
import com.android.dingtalk.share.ddsharemodule.message.SendAuth
import com.bean.client.auth.DingTalkAuthEventBus
import com.bean.client.auth.DingTalkAuthResponse
import com.bean.client.data.remote.ThirdPartySecureConfigRepository

class DDShareActivity : AppCompatActivity(), IDDAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleShareCallback()
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Needed because handleShareCallback reads the activity's intent property rather than
        // taking a parameter; without it the first launch intent would be handled again.
        setIntent(intent)
        handleShareCallback()
        finish()
    }

    override fun onReq(req: BaseReq) {
        Log.i(TAG, "event=dingtalk_share_req type=${req.type}")
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            Log.i(
                TAG,
                "event=dingtalk_auth_resp type=${resp.type} code=${resp.mErrCode} statePresent=${!resp.state.isNullOrBlank()} authCodePresent=${!resp.code.isNullOrBlank()}",
            )
            DingTalkAuthEventBus.publish(
                DingTalkAuthResponse(
                    code = resp.code,
                    state = resp.state,
                    transaction = resp.mTransaction,
                    errCode = resp.mErrCode,
                    errStr = resp.mErrStr,
                ),
            )
            // Returning here keeps auth responses out of the generic share log below.
            return
        }
        Log.i(TAG, "event=dingtalk_share_resp type=${resp.type} code=${resp.mErrCode} err=${resp.mErrStr.orEmpty()}")
    }

    private fun handleShareCallback() {
        val appKey = ThirdPartySecureConfigRepository.cachedDingTalkConfig().appKey.trim()
        // A key that is blank after trimming also ends up here, so nothing is dispatched or
        // published.
        if (appKey.isEmpty()) {
            Log.w(TAG, "event=dingtalk_callback_missing_app_key")
            return
        }
        val handled = DDShareApiFactory.createDDShareApi(this, appKey, true).handleIntent(intent, this)
        Log.i(TAG, "event=dingtalk_callback handled=$handled")
    }

    private companion object {
        const val TAG = "DingTalkShareCallback"
    }
}
