/*
 * Maps each app environment to the lowercase name passed to the web page URL builder.
 */
package com.bean.client.push

import com.bean.client.data.remote.AppEnvironment

object PushWebEnvironment {
    fun wireValue(environment: AppEnvironment): String = when (environment) {
        AppEnvironment.PRE -> "pre"
        AppEnvironment.PROD -> "prod"
    }
}
