// Stand-in for the UTDID library's UTDevice (com.ut.device), not served by any registry here:
// a random device id, made once and kept per install.
package com.ut.device

import android.content.Context
import java.util.UUID

object UTDevice {
    @JvmStatic
    fun getUtdid(context: Context): String? {
        val prefs = context.applicationContext.getSharedPreferences("utdid_stand_in", Context.MODE_PRIVATE)
        return prefs.getString("utdid", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("utdid", it).apply() }
    }
}
