package com.bean.client.config

import android.content.Context
import com.bean.client.BuildConfig

/**
 * Keeps the channel of the first installed build, so an update from another store still reports
 * the channel the user came from.
 */
class AppChannelStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun install() {
        val stored = prefs.getString(KEY_CHANNEL, null)?.trim().orEmpty()
        val channel = stored.ifBlank {
            BuildConfig.CHANNEL.also { prefs.edit().putString(KEY_CHANNEL, it).apply() }
        }
        AppChannelConfig.channel = channel
    }

    private companion object {
        const val PREFS_NAME = "bean_app_channel"
        const val KEY_CHANNEL = "first_install_channel"
    }
}
