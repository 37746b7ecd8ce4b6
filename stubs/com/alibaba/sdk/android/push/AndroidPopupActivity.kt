// Stand-in for the Aliyun push SDK's AndroidPopupActivity (com.alibaba.sdk.android.push), not served by any registry here.
// Started by a tapped system notification; the push fields come as the extras "title", "summary" and
// "extraMap" (a JSON object of strings).
package com.alibaba.sdk.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle

abstract class AndroidPopupActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent? = intent
        if (intent == null || !intent.hasExtra(EXTRA_TITLE)) {
            onNotPushData(intent)
            return
        }
        val extra = intent.getStringExtra(EXTRA_EXTRA_MAP)
        val extraMap = extra?.let { MessageReceiver.toMap(it) ?: return onParseFailed(intent) }
        onSysNoticeOpened(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY), extraMap)
    }

    protected abstract fun onSysNoticeOpened(title: String?, summary: String?, extraMap: Map<String, String>?)

    open fun onNotPushData(intent: Intent?) {}

    open fun onParseFailed(intent: Intent?) {}

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUMMARY = "summary"
        const val EXTRA_EXTRA_MAP = "extraMap"
    }
}
