// Stand-in for the DingTalk share SDK's DDShareApiFactory and share API (com.android.dingtalk.share.ddsharemodule), not served by any registry here.
// DingTalk counts as installed when its package (com.alibaba.android.rimet) is. sendReq() plays DingTalk
// taking the share: it answers with a success response to the app's <package>.ddshare.DDShareActivity,
// which handleIntent() turns back into a BaseResp for the handler (extras: see EXTRA_* below).
package com.android.dingtalk.share.ddsharemodule

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.android.dingtalk.share.ddsharemodule.message.BaseReq
import com.android.dingtalk.share.ddsharemodule.message.BaseResp
import com.android.dingtalk.share.ddsharemodule.message.SendAuth
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD

class DDShareApi internal constructor(private val context: Context, private var appId: String) {
    fun registerApp(appId: String): Boolean {
        this.appId = appId
        return appId.isNotBlank()
    }

    val isDDAppInstalled: Boolean
        get() = try {
            context.packageManager.getPackageInfo(DINGTALK_PACKAGE, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }

    val isDDSupportAPI: Boolean
        get() = isDDAppInstalled

    fun sendReq(req: BaseReq): Boolean {
        if (appId.isBlank() || !isDDAppInstalled) return false
        if (req is SendMessageToDD.Req && req.mMediaMessage == null) return false
        val packageName = context.packageName
        context.startActivity(
            Intent().setClassName(packageName, "$packageName.ddshare.DDShareActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TYPE, req.type)
                .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                .putExtra(EXTRA_TRANSACTION, req.mTransaction),
        )
        return true
    }

    fun handleIntent(intent: Intent?, handler: IDDAPIEventHandler): Boolean {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) return false
        val resp = when (intent.getIntExtra(EXTRA_TYPE, 0)) {
            SendAuth.TYPE -> SendAuth.Resp().apply {
                code = intent.getStringExtra(EXTRA_CODE)
                state = intent.getStringExtra(EXTRA_STATE)
            }
            SendMessageToDD.TYPE -> SendMessageToDD.Resp()
            else -> return false
        }
        resp.mErrCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
        resp.mErrStr = intent.getStringExtra(EXTRA_ERR_STR)
        resp.mTransaction = intent.getStringExtra(EXTRA_TRANSACTION)
        handler.onResp(resp)
        return true
    }

    companion object {
        const val DINGTALK_PACKAGE = "com.alibaba.android.rimet"
        const val EXTRA_TYPE = "_dd_type"
        const val EXTRA_ERR_CODE = "_dd_errcode"
        const val EXTRA_ERR_STR = "_dd_errstr"
        const val EXTRA_TRANSACTION = "_dd_transaction"
        const val EXTRA_CODE = "_dd_code"
        const val EXTRA_STATE = "_dd_state"
    }
}

object DDShareApiFactory {
    /**
     * checkSignature is ignored in this stub, so the DingTalk app's signature is never checked.
     * The DingTalk SDK checks that signature when this argument is true.
     */
    @JvmStatic
    fun createDDShareApi(context: Context, appId: String, checkSignature: Boolean) = DDShareApi(context, appId)
}
