// Stand-in for Aliyun EMAS APM's ReportData (com.aliyun.emas.apm.report), not served by any registry here.
package com.aliyun.emas.apm.report

import java.io.File
import org.json.JSONObject

class ReportData(
    val logType: String,
    val eventTime: Long,
    val launchTime: Long,
    val payload: JSONObject,
    val sdk: Sdk,
    val app: AppInfo,
    val sampleRate: Float,
    val id: String,
    val file: File?,
) {
    @Volatile
    var success: Boolean = false
}
