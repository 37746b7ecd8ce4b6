/*
 * Each callback logs sanitized details through PushDiagnostics and then finishes the activity, so
 * it never stays on screen. Only an opened notice is forwarded as an opened event; parse failures
 * and non-push intents are logged and nothing else happens.
 */
package com.bean.client.push

import android.content.Intent

import com.alibaba.sdk.android.push.AndroidPopupActivity

/**
 * 阿里云推送的系统通知被点击后启动本 Activity。
 * 只解析 SDK 参数后交给 PushPayloadHandler 处理。
 */
internal class BeanPushPopupActivity : AndroidPopupActivity() {

    override fun onSysNoticeOpened(
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?
    ) {
        PushDiagnostics.i(
            TAG,
            "event=push_popup_opened title=${PushDiagnostics.sanitize(title)} " +
                "summary=${PushDiagnostics.sanitize(summary)} " +
                "extra=${PushDiagnostics.sanitize(extraMap.toString())}"
        )
        // Null title and summary become empty strings, while extraMap is passed on as is and may
        // be null.
        PushPayloadHandler.handleOpened(
            context = this,
            title = title.orEmpty(),
            content = summary.orEmpty(),
            extraMap = extraMap
        )
        // Runs after the handler returns, so any navigation the handler starts is launched from
        // this still-live activity.
        finish()
    }

    override fun onNotPushData(intent: Intent?) {
        // The base class handling runs first, then the event is logged with only the intent
        // action.
        super.onNotPushData(intent)
        PushDiagnostics.w(
            TAG,
            "event=push_popup_not_push_data action=${PushDiagnostics.sanitize(intent?.action)}"
        )
        finish()
    }

    override fun onParseFailed(intent: Intent?) {
        super.onParseFailed(intent)
        PushDiagnostics.w(
            TAG,
            "event=push_popup_parse_failed action=${PushDiagnostics.sanitize(intent?.action)}"
        )
        finish()
    }

    companion object {
        private const val TAG = "BeanPushPopupActivity"
    }
}
