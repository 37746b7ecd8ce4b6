/*
 * Bundles a realtime session already started for a guest with its session type and its device and
 * trace ids; the template binding and business scope are optional.
 */
package com.bean.client.voice.domain.usecase

import com.bean.client.records.domain.RealtimeSession
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding

data class GuestPrestartedRealtimeSession(
    val sessionTypeId: Int,
    val session: RealtimeSession,
    val deviceId: String,
    val traceId: String,
    val templateBinding: RecordingTemplateBinding? = null,
    val businessScope: RecordingBusinessScope? = null
)
