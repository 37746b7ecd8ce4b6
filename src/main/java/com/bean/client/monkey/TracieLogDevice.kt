/*
 * Describes the current device and app build for log events and writes that description as a
 * JSONObject. current fills the fields from android.os.Build and the stored app environment.
 * redactedForLogging masks only the name, and toJson hands each field to putIfNotBlank.
 */
package com.bean.client.monkey

import android.content.Context
import android.os.Build
import com.bean.client.data.remote.EnvironmentRepository
import org.json.JSONObject

data class TracieLogDevice(
    val name: String? = null,
    val model: String?,
    val systemVersion: String?,
    val appVersion: String?,
    val environment: String?,
) {
    fun toJson(): JSONObject =
        JSONObject()
            .putIfNotBlank("name", name)
            .putIfNotBlank("model", model)
            .putIfNotBlank("systemVersion", systemVersion)
            .putIfNotBlank("appVersion", appVersion)
            .putIfNotBlank("environment", environment)

    fun redactedForLogging(): TracieLogDevice {
        // When redaction is off, the same instance comes back unchanged.
        if (TracieLogRedactor.isRedactionDisabled) return this
        // The key deviceName is on the redactor's sensitive list, so any non-null name becomes
        // "<redacted>" whatever its text.
        return copy(name = name?.let { TracieLogRedactor.redact(it, forKey = "deviceName") })
    }

    companion object {
        fun current(context: Context): TracieLogDevice {
            // The application context is passed so the environment lookup does not hold on to the
            // caller's context.
            val appEnvironment = EnvironmentRepository.getEnvironment(context.applicationContext)
            return TracieLogDevice(
                name =
                    Build.MODEL
                        .trim()
                        .ifBlank { "Android" },
                model =
                    listOf(Build.MANUFACTURER, Build.MODEL)
                        .map { it.trim() }
                        .filter(String::isNotEmpty)
                        .distinct()
                        .joinToString(" ")
                        .ifBlank { "unknown" },
                systemVersion = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                appVersion = "1.0.0 (153)",
                environment = appEnvironment.displayName,
            )
        }
    }
}
