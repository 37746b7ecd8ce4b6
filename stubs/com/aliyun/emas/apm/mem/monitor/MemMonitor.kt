// Stand-in for Aliyun EMAS APM's MemMonitor (com.aliyun.emas.apm.mem.monitor), not served by any registry here.
// No APM server here, so no reporter is set unless one is given.
package com.aliyun.emas.apm.mem.monitor

import com.aliyun.emas.apm.report.Reporter

class MemMonitor private constructor() {
    @Volatile
    var reporter: Reporter? = null

    companion object {
        private val instance = MemMonitor()

        @JvmStatic
        fun getInstance(): MemMonitor = instance
    }
}
