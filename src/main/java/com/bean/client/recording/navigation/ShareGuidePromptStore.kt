/*
 * Stores whether the share guide prompt has been consumed in private shared preferences and hands
 * that flag to ShareGuidePromptPolicy to decide whether it shows.
 */
package com.bean.client.recording.navigation

import android.content.Context

class ShareGuidePromptStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE,
    )

    /**
     * Reads the flag again on each access and treats an unset key as not consumed.
     */
    val shouldShowShareGuidePrompt: Boolean
        get() = ShareGuidePromptPolicy.shouldShow(
            prefs.getBoolean(KEY_HAS_CONSUMED, false),
        )

    fun consumeShareGuidePrompt() {
        // apply updates the in-memory value at once, so the getter sees true immediately, while
        // the disk write happens in the background.
        prefs.edit().putBoolean(KEY_HAS_CONSUMED, true).apply()
    }

    companion object {
        private const val PREFS_NAME = "bean_share_guide_prompt"
        private const val KEY_HAS_CONSUMED = "has_consumed_real_share_guide_prompt_v2"
    }
}
