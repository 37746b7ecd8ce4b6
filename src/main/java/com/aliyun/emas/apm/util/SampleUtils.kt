/*
 * Reads the session id's hash as an unsigned 32-bit value, scales it into [0, 1), and samples when
 * the result is below rate.
 */
package com.aliyun.emas.apm.util

import com.aliyun.emas.apm.ApmContext
import kotlin.math.pow

object SampleUtils {
    fun hitSample(rate: Double): Boolean =
        (ApmContext.getApmSession().sessionId.hashCode().toLong() and 0xFFFFFFFFL) / 2.0.pow(
            32
        ) < rate
}
