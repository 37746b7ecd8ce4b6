// Stand-in for the report sender of Aliyun EMAS APM (com.aliyun.emas.apm.report), not served by any registry here.
// The task's result is the report with success set.
package com.aliyun.emas.apm.report

import com.google.android.gms.tasks.Task

fun interface Reporter {
    fun report(data: ReportData): Task<ReportData>
}
