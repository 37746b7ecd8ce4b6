/*
 * Keeps recording debug toggles in one private SharedPreferences file, each read with its own
 * default. Every setter writes its value only in a debuggable build; in any other build it removes
 * the key, so later reads fall back to the default. The keep-files and 60-second getters also
 * return false outright in non-debuggable builds. The voice detection and both speech enhancement
 * getters read the stored value in any build, and default to true.
 */
package com.bean.client.upload.api

import android.content.Context

object RecordingDebugAudioSettings {

    const val RECORDING_PCM_DIR = "recording_volc_pcm"

    private const val PREFS_NAME = "recording_debug_audio"
    private const val KEY_KEEP_RECORDING_FILES = "keep_recording_files"
    private const val KEY_VOICE_DETECTION = "voice_detection"
    private const val KEY_STOP_TRANSCRIPT_EVERY_60S = "stop_transcript_every_60s"
    private const val KEY_SYSTEM_SPEECH_ENHANCEMENT = "system_speech_enhancement"
    private const val KEY_SOFTWARE_SPEECH_ENHANCEMENT = "software_speech_enhancement"
    private const val DEFAULT_SYSTEM_SPEECH_ENHANCEMENT_ENABLED = true
    private const val DEFAULT_SOFTWARE_SPEECH_ENHANCEMENT_ENABLED = true

    fun isKeepRecordingFilesEnabled(context: Context): Boolean {
        // In a non-debuggable build this returns false even if a value was stored earlier by a
        // debuggable install.
        if (!context.isDebuggableApp()) return false
        return prefs(context).getBoolean(KEY_KEEP_RECORDING_FILES, false)
    }

    fun setKeepRecordingFilesEnabled(context: Context, enabled: Boolean) {
        // Outside a debuggable build the key is cleared instead of written, so the getter sees its
        // default; every setter below follows this pattern.
        if (!context.isDebuggableApp()) {
            prefs(context).edit().remove(KEY_KEEP_RECORDING_FILES).apply()
            return
        }
        prefs(context).edit().putBoolean(KEY_KEEP_RECORDING_FILES, enabled).apply()
    }

    fun isVoiceDetectionEnabled(context: Context): Boolean {
        // This getter has no debuggable check, so a stored value applies in any build, and a
        // missing key gives true.
        return prefs(context).getBoolean(KEY_VOICE_DETECTION, true)
    }

    fun setVoiceDetectionEnabled(context: Context, enabled: Boolean) {
        if (!context.isDebuggableApp()) {
            prefs(context).edit().remove(KEY_VOICE_DETECTION).apply()
            return
        }
        prefs(context).edit().putBoolean(KEY_VOICE_DETECTION, enabled).apply()
    }

    fun isStopTranscriptEvery60sEnabled(context: Context): Boolean {
        if (!context.isDebuggableApp()) return false
        return prefs(context).getBoolean(KEY_STOP_TRANSCRIPT_EVERY_60S, false)
    }

    fun setStopTranscriptEvery60sEnabled(context: Context, enabled: Boolean) {
        if (!context.isDebuggableApp()) {
            prefs(context).edit().remove(KEY_STOP_TRANSCRIPT_EVERY_60S).apply()
            return
        }
        prefs(context).edit().putBoolean(KEY_STOP_TRANSCRIPT_EVERY_60S, enabled).apply()
    }

    fun isSystemSpeechEnhancementEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(
            KEY_SYSTEM_SPEECH_ENHANCEMENT,
            DEFAULT_SYSTEM_SPEECH_ENHANCEMENT_ENABLED,
        )
    }

    fun setSystemSpeechEnhancementEnabled(context: Context, enabled: Boolean) {
        if (!context.isDebuggableApp()) {
            prefs(context).edit().remove(KEY_SYSTEM_SPEECH_ENHANCEMENT).apply()
            return
        }
        prefs(context).edit().putBoolean(KEY_SYSTEM_SPEECH_ENHANCEMENT, enabled).apply()
    }

    fun isSoftwareSpeechEnhancementEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(
            KEY_SOFTWARE_SPEECH_ENHANCEMENT,
            DEFAULT_SOFTWARE_SPEECH_ENHANCEMENT_ENABLED,
        )
    }

    fun setSoftwareSpeechEnhancementEnabled(context: Context, enabled: Boolean) {
        if (!context.isDebuggableApp()) {
            prefs(context).edit().remove(KEY_SOFTWARE_SPEECH_ENHANCEMENT).apply()
            return
        }
        prefs(context).edit().putBoolean(KEY_SOFTWARE_SPEECH_ENHANCEMENT, enabled).apply()
    }

    /**
     * All getters and setters share this one MODE_PRIVATE file named by PREFS_NAME, so keys must
     * stay distinct.
     */
    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun Context.isDebuggableApp(): Boolean {
        // Kotlin's infix and binds tighter than !=, so the flags are masked with FLAG_DEBUGGABLE
        // first and the result is then compared with zero. A set bit gives true.
        return applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
