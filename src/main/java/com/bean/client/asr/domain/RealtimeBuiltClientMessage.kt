/*
 * A built realtime ClientMessage together with its connection id, resume attempt and optional
 * resume-mode plan.
 */
package com.bean.client.asr.domain

import tellavia.realtime.v1.ClientMessage

data class RealtimeBuiltClientMessage(
    val message: ClientMessage,
    val clientConnectionId: String = "",
    val resumeAttempt: Int = 0,
    val resumeModePlan: RealtimeResumeModePlan? = null
)
