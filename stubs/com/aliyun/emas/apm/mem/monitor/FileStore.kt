// Stand-in for Aliyun EMAS APM's FileStore (com.aliyun.emas.apm.mem.monitor), not served by any registry here.
// The folder JavaLeakService reads Java leak reports from, under the app's files.
package com.aliyun.emas.apm.mem.monitor

import android.content.Context
import java.io.File

class FileStore(private val context: Context) {
    val javaLeakReportDir: File
        get() = File(context.filesDir, "emas_apm/javaleak").apply { mkdirs() }
}
