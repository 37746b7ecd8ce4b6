/*
 * Pure tick functions for recording limits: each call takes the elapsed time plus what has already
 * happened, and returns a VoiceRecordingLimitReduction with at most one effect. durationTick
 * checks the limit first, then the one-minute warning, then the ten-minute warning; it depends on
 * the caller passing back the keys of fired alerts and the auto-stop flag. noVoiceTick only
 * settles the last-voice timestamp and never emits effects.
 */
package com.bean.client.voice.domain

import com.bean.client.recording.domain.RecordingDurationLimits
import com.bean.client.records.domain.RealtimeAutoFinishReason

object VoiceRecordingLimitReducer {
    private const val ONE_MINUTE_MS = 60_000L
    private const val TEN_MINUTES_MS = 600_000L

    fun durationTick(
        elapsedMs: Long,
        firedKeys: Set<String>,
        autoStopRequested: Boolean,
        maxDurationMs: Long = 7_200_000L
    ): VoiceRecordingLimitReduction {
        // Once auto-stop has been requested, every tick returns an empty reduction, so the stop
        // effect is not emitted again after the caller sets this flag.
        if (autoStopRequested) {
            return VoiceRecordingLimitReduction()
        }
        // Non-positive limits fall back to the default two-hour limit.
        val effectiveMaxDurationMs = maxDurationMs.takeIf { it > 0L }
            ?: 7_200_000L
        // Each threshold is the limit minus the lead time, or null when that is not positive; for
        // example, the default 7,200,000 ms gives 7,140,000 and 6,600,000, while a 300,000 ms
        // limit has no ten-minute warning.
        val warnAtOneMinuteLeftMs = warningThreshold(effectiveMaxDurationMs, ONE_MINUTE_MS)
        val warnAtTenMinutesLeftMs = warningThreshold(effectiveMaxDurationMs, TEN_MINUTES_MS)
        // The limit check comes before the warnings, so on a tick where it reports the limit
        // reached, no warning is returned.
        if (RecordingDurationLimits.hasReachedMaxDuration(elapsedMs, effectiveMaxDurationMs)) {
            return VoiceRecordingLimitReduction(
                effects = listOf(maxDurationAutoStopEffect(effectiveMaxDurationMs))
            )
        }
        // The one-minute alert is checked before the ten-minute one, so a late tick that skipped
        // the earlier window shows only the more urgent alert.
        if (warnAtOneMinuteLeftMs != null &&
            elapsedMs >= warnAtOneMinuteLeftMs &&
            !firedKeys.contains("duration_1h59")
        ) {
            return VoiceRecordingLimitReduction(
                effects = listOf(
                    VoiceRecordingLimitEffect.Alert(
                        key = "duration_1h59",
                        title = "录音即将自动结束",
                        foregroundMessage = "本次录音即将达到 ${durationLimitLabel(effectiveMaxDurationMs)}上限，系统将自动结束。",
                        notificationMessage = "本次录音即将达到 ${durationLimitLabel(effectiveMaxDurationMs)}上限，1 分钟后将自动结束",
                        foregroundDialog = true
                    )
                )
            )
        }
        if (warnAtTenMinutesLeftMs != null &&
            elapsedMs >= warnAtTenMinutesLeftMs &&
            (warnAtOneMinuteLeftMs == null || elapsedMs < warnAtOneMinuteLeftMs) &&
            !firedKeys.contains("duration_1h50")
        ) {
            return VoiceRecordingLimitReduction(
                effects = listOf(
                    VoiceRecordingLimitEffect.Alert(
                        key = "duration_1h50",
                        title = "录音上限预警",
                        foregroundMessage = "本次录音还剩 10 分钟将自动结束。",
                        notificationMessage = "本次录音即将到达上限，10 分钟后将自动结束",
                        foregroundDialog = true
                    )
                )
            )
        }
        return VoiceRecordingLimitReduction()
    }

    fun noVoiceTick(
        elapsedMs: Long,
        lastVoiceDetectedAtElapsedMs: Long,
        firedKeys: Set<String>,
        autoStopRequested: Boolean
    ): VoiceRecordingLimitReduction {
        return VoiceRecordingLimitReduction(
            lastVoiceDetectedAtElapsedMs = if (elapsedMs > 0L && lastVoiceDetectedAtElapsedMs > 0L) {
                lastVoiceDetectedAtElapsedMs
            } else {
                elapsedMs
            }
        )
    }

    /**
     * AutoStop builder shared with durationTick; its notification text embeds the label of the
     * given limit.
     */
    fun maxDurationAutoStopEffect(
        maxDurationMs: Long = 7_200_000L
    ): VoiceRecordingLimitEffect.AutoStop {
        return VoiceRecordingLimitEffect.AutoStop(
            reason = RealtimeAutoFinishReason.MAX_DURATION_LIMIT,
            title = "录音已自动结束",
            foregroundMessage = "已达到本次录音时长上限，录音将自动结束并开始整理。",
            notificationMessage = "本次录音已达到 ${durationLimitLabel(maxDurationMs)}上限，点击查看整理进度"
        )
    }

    private fun warningThreshold(maxDurationMs: Long, leadTimeMs: Long): Long? {
        return (maxDurationMs - leadTimeMs).takeIf { it > 0L }
    }

    private fun durationLimitLabel(maxDurationMs: Long): String {
        // Only the exact default limit gets the hour label; any other limit is shown in whole
        // minutes by integer division, so 5,400,000 ms becomes 90 and 90,500 ms becomes 1.
        return if (maxDurationMs == 7_200_000L) {
            "2 小时"
        } else {
            "${maxDurationMs / ONE_MINUTE_MS} 分钟"
        }
    }
}
