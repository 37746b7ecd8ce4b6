/*
 * Formats completion time stamps as ISO-8601 UTC text with fractional seconds dropped.
 */
@file:JvmName("VoiceSampleRecordingRepositoryKt")

package com.bean.client.voice.data

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

fun caseExperienceCompletedAt(instant: Instant): String =
    DateTimeFormatter.ISO_INSTANT.format(instant.truncatedTo(ChronoUnit.SECONDS))
