/*
 * Uploads saved Java leak reports in the background. enqueueSend puts a session id and a send-old
 * flag into an intent and queues it. onHandleWork then reads each file in the report directory as
 * JSON, builds a ReportData from it and passes it to the monitor's reporter. deleteSentReport
 * removes a file only after its send succeeds. Files that fail to parse are removed at once.
 */
package com.aliyun.emas.apm.mem.monitor.javaleak.send

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.aliyun.emas.apm.mem.monitor.FileStore
import com.aliyun.emas.apm.mem.monitor.MemMonitor
import com.aliyun.emas.apm.report.AppInfo
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.report.Sdk
import com.google.android.gms.tasks.Task
import org.json.JSONException
import org.json.JSONObject

class JavaLeakService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // With no reporter, the job returns early and every file stays on disk for a later run.
        val reporter = MemMonitor.getInstance().reporter ?: return
        val outputDir = FileStore(applicationContext).javaLeakReportDir
        val sendOld = intent.getBooleanExtra("extra_send_old", false)
        val sessionId = intent.getStringExtra("extra_sessionId")
        // When sending old reports, skip the file of the current session
        val files = outputDir.listFiles()?.filter { it.isFile }?.toMutableList()
            ?.filter { !(sendOld && it.nameWithoutExtension == sessionId) }?.toList()
        files?.forEach {
            try {
                val jsonObject = JSONObject(it.readText())
                val payload = jsonObject.getJSONObject("payload")
                val eventTime = jsonObject.getLong("eventTime")
                val sampleRate = jsonObject.getDouble("sampleRate").toFloat()
                val sdkInfo = jsonObject.getJSONObject("sdk")
                val appInfo = jsonObject.getJSONObject("app")
                // Reports saved without launchTime use their eventTime in its place.
                val launchTime = if (jsonObject.has("launchTime"))
                    jsonObject.optLong("launchTime") else eventTime
                // The file extension becomes the log type. The name without the extension and the
                // File itself also go into ReportData, so deleteSentReport can find the file from
                // the task result.
                val logType = it.extension
                reporter.report(
                    ReportData(
                        logType,
                        eventTime,
                        launchTime,
                        payload,
                        Sdk.fromJson(sdkInfo),
                        AppInfo.fromJson(appInfo),
                        sampleRate,
                        it.nameWithoutExtension,
                        it,
                    )
                ).continueWith(this::deleteSentReport)
            } catch (e: JSONException) {
                // A missing required key also throws JSONException from the get calls. Either way
                // the file is deleted, so a bad file is not retried on every run.
                it.delete()
            }
        }
    }

    private fun deleteSentReport(it: Task<ReportData>) {
        // A send that reports no success leaves the file in place, so a later job sends it again.
        if (it.result.success) it.result.file?.delete()
    }

    companion object {
        fun enqueueSend(context: Context, sessionId: String = "", sendOld: Boolean = false) {
            // Every call uses the same job id, so all send requests share one JobIntentService
            // queue and run one at a time. With the defaults, an empty session id and false, no
            // file is skipped.
            JobIntentService.enqueueWork(
                context,
                JavaLeakService::class.java,
                6191610,
                Intent(context, JavaLeakService::class.java).apply {
                    putExtra("extra_sessionId", sessionId)
                    putExtra("extra_send_old", sendOld)
                },
            )
        }
    }
}
