/*
 * Lets a screen ask its host to switch to the history or voice tab.
 */
package com.bean.client.shell

/** 用于请求切换 Tab。 */
interface HomeTabHost {
    fun openHistoryTab()

    fun openVoiceTabWithPrefill(toolLabel: String)
}
