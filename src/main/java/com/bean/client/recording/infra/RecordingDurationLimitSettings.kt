/*
 * Context-facing entry point that builds a RecordingDurationLimitPreferenceStore over a private
 * preferences file and turns its minute values into milliseconds through RecordingDurationLimits.
 * Each call decides afresh, from the app's manifest metadata, whether the limit override is
 * enabled, and passes that flag down to the store.
 */
package com.bean.client.recording.infra

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.bean.client.recording.domain.RecordingDurationLimits

object RecordingDurationLimitSettings {
    /**
     * A new store is built on every call. It keeps no fields beyond the preferences, so all state
     * lives in the named preferences file.
     */
    private fun preferenceStore(context: Context) =
        RecordingDurationLimitPreferenceStore(
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE),
        )

    fun configuredMinutes(context: Context): Long? =
        preferenceStore(context).configuredMinutes(isToolOverrideEnabled(context))

    fun maxRecordingMs(context: Context): Long {
        return RecordingDurationLimits.maxRecordingMs(configuredMinutes(context))
    }

    fun setConfiguredMinutes(context: Context, minutes: Long?) {
        preferenceStore(context).setConfiguredMinutes(isToolOverrideEnabled(context), minutes)
    }

    fun maxRecordingMsForExisting(context: Context, recordId: String): Long {
        return RecordingDurationLimits.maxRecordingMs(
            preferenceStore(context).activeMinutes(isToolOverrideEnabled(context), recordId),
        )
    }

    /**
     * For example, 5,400,000 ms divides evenly into 90 minutes and is passed on if valid. By
     * contrast, 5,430,000 ms leaves a remainder and becomes 120 minutes before the store applies
     * its own rules.
     */
    fun resolveAndBind(
        context: Context,
        recordId: String,
        reusedActiveSession: Boolean,
        candidateMaxRecordingMs: Long,
    ): Long {
        // Only whole, valid minute values are accepted; anything else falls back to the default.
        val candidateMinutes =
            (candidateMaxRecordingMs.takeIf { it % 60_000L == 0L }?.div(60_000L)
                ?.takeIf(RecordingDurationLimits::isValidConfiguredMinutes)
                ?: 120L)
        val boundMinutes = preferenceStore(context).resolveAndBind(
            overrideEnabled = isToolOverrideEnabled(context),
            recordId = recordId,
            reusedActiveSession = reusedActiveSession,
            candidateMinutes = candidateMinutes,
        )
        return RecordingDurationLimits.maxRecordingMs(boundMinutes)
    }

    fun clearActiveRecording(context: Context, recordId: String) {
        preferenceStore(context).clearActive(recordId)
    }

    // The override is only available in non app store builds; lookup failures count as app store builds.
    private fun isToolOverrideEnabled(context: Context): Boolean =
        !runCatching {
            val info =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Tiramisu and later take the ApplicationInfoFlags wrapper, while older
                    // releases use the deprecated int overload. Both ask for GET_META_DATA so that
                    // metaData is filled in.
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()),
                    )
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA,
                    )
                }
            info.isAppStoreBuild()
        }.getOrDefault(true)

    /**
     * A null metaData bundle, or a missing key, also reads as true. So only an explicit false in
     * the manifest enables the override.
     */
    private fun ApplicationInfo.isAppStoreBuild(): Boolean =
        metaData?.getBoolean(APP_STORE_META_DATA_KEY, true) ?: true

    private const val PREFS_NAME = "recording_duration_limit"
    private const val APP_STORE_META_DATA_KEY = "com.bean.client.APP_STORE"
}
