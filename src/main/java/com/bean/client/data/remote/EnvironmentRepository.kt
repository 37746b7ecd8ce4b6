/*
 * Stores the chosen API environment in a private SharedPreferences file and keeps per-environment
 * endpoint overrides in memory only. getEnvironment falls back to PROD when nothing is stored or
 * the stored name matches no constant. Each installEndpointOverrides call replaces the whole
 * override map.
 */
package com.bean.client.data.remote

import android.content.Context
import android.content.SharedPreferences

object EnvironmentRepository {
    private const val PREFS_NAME = "debug_settings"
    private const val KEY_ENV    = "api_environment"
    /** 未写入过 key 或无法解析时使用。 */
    private val DEFAULT_ENVIRONMENT: AppEnvironment = AppEnvironment.PROD
    @Volatile
    private var endpointOverrides: Map<AppEnvironment, AppEnvironmentEndpoints> = emptyMap()

    fun getEnvironment(context: Context): AppEnvironment {
        val stored = prefs(context).getString(KEY_ENV, null)?.trim().orEmpty()
        if (stored.isEmpty()) {
            return DEFAULT_ENVIRONMENT
        }
        // valueOf is case-sensitive, so a stored "prod" does not match PROD and falls back to the
        // default.
        return runCatching { AppEnvironment.valueOf(stored) }.getOrDefault(DEFAULT_ENVIRONMENT)
    }

    fun setEnvironment(context: Context, env: AppEnvironment) {
        // apply persists asynchronously, but the in-memory prefs update at once, so a following
        // getEnvironment already sees the new value.
        prefs(context).edit().putString(KEY_ENV, env.name).apply()
    }

    fun getPrefs(context: Context): SharedPreferences = prefs(context)

    fun installEndpointOverrides(overrides: Map<AppEnvironment, AppEnvironmentEndpoints>) {
        val filtered = LinkedHashMap<AppEnvironment, AppEnvironmentEndpoints>()
        // An entry whose two URLs are both null or blank is dropped, so endpointOverrideFor
        // returns null for that environment.
        overrides.forEach { (env, endpoints) ->
            val hasOverride = endpoints.baseUrl.isNullOrBlank().not() ||
                endpoints.realtimeGatewayBaseUrl.isNullOrBlank().not()
            if (hasOverride) {
                filtered[env] = endpoints
            }
        }
        // Builds the map fully before assigning it to the volatile field, so readers see either
        // the old map or the complete new one.
        endpointOverrides = filtered.toMap()
    }

    internal fun endpointOverrideFor(environment: AppEnvironment): AppEnvironmentEndpoints? =
        endpointOverrides[environment]

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
