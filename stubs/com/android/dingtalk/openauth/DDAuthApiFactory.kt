// Stand-in for the DingTalk open-auth SDK's DDAuthApiFactory and its auth API (com.android.dingtalk.openauth), not served by any registry here.
// authLogin() plays the installed DingTalk app with a consenting user: it answers the way DingTalk does,
// by starting the app's <package>.ddauth.DDAuthActivity with the extras "authCode" (a fresh one-time code
// that only the app's backend can exchange for an account) and "state" (the request's state).
package com.android.dingtalk.openauth

import android.app.Activity
import android.content.Intent
import java.util.UUID

class DDAuthApi internal constructor(private val activity: Activity, private val param: AuthLoginParam) {
    fun authLogin(): Boolean {
        if (param.appId.isBlank() || param.responseType != "code") return false
        val packageName = activity.packageName
        activity.startActivity(
            Intent().setClassName(packageName, "$packageName.ddauth.DDAuthActivity")
                .putExtra("authCode", "dd" + UUID.randomUUID().toString().replace("-", ""))
                .putExtra("state", param.state),
        )
        return true
    }
}

object DDAuthApiFactory {
    @JvmStatic
    fun createDDAuthApi(activity: Activity, param: AuthLoginParam) = DDAuthApi(activity, param)
}
