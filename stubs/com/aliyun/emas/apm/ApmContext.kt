// Stand-in for Aliyun EMAS APM's ApmContext (com.aliyun.emas.apm), not served by any registry here.
// One session per process.
package com.aliyun.emas.apm

import java.util.UUID

object ApmContext {
    class ApmSession(val sessionId: String)

    private val session = ApmSession(UUID.randomUUID().toString())

    @JvmStatic
    fun getApmSession(): ApmSession = session
}
