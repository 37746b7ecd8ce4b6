/*
 * Five boolean flags; data-class equality and copy cover all of them.
 */
package com.bean.client.monkey

internal data class FinishAutomationPlan(
    val callHttpFinish: Boolean,
    val uploadFullAudio: Boolean,
    val completeAfterUpload: Boolean,
    val markUnrecoverable: Boolean,
    val replayUnavailable: Boolean,
)
