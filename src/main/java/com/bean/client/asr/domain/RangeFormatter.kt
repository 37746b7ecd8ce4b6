/*
 * Adapts formatRanges into a two-argument function object, forwarding the ranges and limit
 * unchanged.
 */
package com.bean.client.asr.domain

import tellavia.realtime.v1.SequenceRange

private object RangeFormatter : Function2<List<SequenceRange>, Int, String> {
    override fun invoke(
        ranges: List<SequenceRange>,
        limit: Int,
    ): String = formatRanges(ranges, limit)
}
