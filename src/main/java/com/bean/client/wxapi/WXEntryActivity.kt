/*
 * Receives the intents the WeChat app sends back and passes them to the WeChat SDK for handling.
 * The activity is created fresh or reused through onNewIntent, and each intent goes through
 * handleWeChatIntent and closes the activity at once. The SDK answers through this class's
 * IWXAPIEventHandler callbacks, where only login responses are forwarded to WeChatAuthEventBus and
 * requests are ignored.
 */
package com.bean.client.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bean.client.auth.WeChatAuthEventBus
import com.bean.client.auth.WeChatAuthResponse
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The activity the WeChat app answers (`<package>.wxapi.WXEntryActivity`): it hands each auth
 * response to [WeChatAuthEventBus], where WeChatAuthLauncherImpl waits for it, and closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWeChatIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent() returns the latest callback instead of the one
        // that first started the activity.
        setIntent(intent)
        handleWeChatIntent(intent)
    }

    private fun handleWeChatIntent(intent: Intent) {
        // The app id comes from the cached third-party config, so it must have been loaded before
        // WeChat calls back.
        val appId = ThirdPartySecureConfigRepository.cachedWeChatConfig().appId
        // runCatching swallows any exception thrown while handling, so finish() below runs whether
        // the intent was handled or not.
        runCatching { WXAPIFactory.createWXAPI(this, appId, true).handleIntent(intent, this) }
        finish()
    }

    /**
     * Requests that WeChat starts are not acted on.
     */
    override fun onReq(req: BaseReq) = Unit

    override fun onResp(resp: BaseResp) {
        // Responses of any other type, such as shares, are dropped without notice.
        if (resp is SendAuth.Resp) {
            WeChatAuthEventBus.publish(WeChatAuthResponse(resp.code, resp.state, resp.errCode, resp.errStr))
        }
    }
}
