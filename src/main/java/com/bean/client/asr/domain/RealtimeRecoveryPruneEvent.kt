/*
 * Immutable pair of range lists taken before and after a prune.
 */
package com.bean.client.asr.domain

import kotlin.ranges.LongRange

internal data class RealtimeRecoveryPruneEvent(
    val before: List<LongRange>,
    val after: List<LongRange>,
)
