// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), not served by any registry here.
// Events go to the log (tag "MobclickAgent"); there is no analytics server to send them to.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL }

    private var pageMode = PageMode.AUTO
    private var profileId: String? = null

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.d(TAG, "event=$eventId user=$profileId")
    }

    @JvmStatic
    fun onEventObject(context: Context, eventId: String, map: Map<String, Any>) {
        Log.d(TAG, "event=$eventId user=$profileId $map")
    }

    @JvmStatic
    fun onProfileSignIn(id: String) {
        profileId = id
    }

    @JvmStatic
    fun onProfileSignOff() {
        profileId = null
    }

    private const val TAG = "MobclickAgent"
}
