/*
 * Reports which third-party social apps are available for login by passing the context straight to
 * ThirdPartySocialApps.
 */
package com.bean.client.account.auth

import android.content.Context
import com.bean.client.auth.ThirdPartySocialApps
import com.bean.client.auth.ThirdPartySocialAvailability

object ThirdPartyLoginApps {
    fun availability(context: Context): ThirdPartySocialAvailability {
        return ThirdPartySocialApps.availability(context)
    }
}
