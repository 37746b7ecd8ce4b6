/*
 * Collects automation cases into a report and renders it two ways: Chinese-labelled display text
 * and key=value export text. The pass flag and pass count are fixed when the report is
 * constructed. Copies made by withAdditionalCases recompute both.
 */
package com.bean.client.monkey

import java.text.SimpleDateFormat
import java.util.Locale

data class CoreAutomationReport(
    val generatedAt: String,
    val durationMs: Long,
    val cases: List<CoreAutomationCase>,
) {
    /**
     * An empty case list counts as passed, because all over no elements is true.
     */
    val passed: Boolean = cases.all { it.passed }
    val passedCount: Int = cases.count { it.passed }

    /**
     * The new duration is now minus the generatedAt instant, so a report generated five seconds
     * before extension gets 5000 ms.
     */
    fun withAdditionalCases(extra: List<CoreAutomationCase>): CoreAutomationReport =
        copy(
            durationMs = System.currentTimeMillis() - toEpochMsFallback(generatedAt),
            cases = cases + extra,
        )

    /**
     * trimEnd removes the final newline, so the text ends on the last detail line.
     */
    fun toDisplayText(): String =
        buildString {
            appendLine("执行时间：$generatedAt")
            appendLine("结果：${if (passed) "通过" else "失败"} ($passedCount/${cases.size})")
            appendLine("耗时：${durationMs}ms")
            cases.forEachIndexed { index, case ->
                appendLine()
                appendLine("${index + 1}. ${if (case.passed) "PASS" else "FAIL"} ${case.name}")
                appendLine("   范围：${case.protocolArea}")
                appendLine("   详情：${case.detail}")
            }
        }.trimEnd()

    /**
     * Unlike the display text, this output keeps a blank line after each case.
     */
    fun toExportText(): String =
        buildString {
            appendLine("Bean Core Automation Test Report")
            appendLine("GeneratedAt=$generatedAt")
            appendLine("DurationMs=$durationMs")
            appendLine("Passed=$passed")
            appendLine("PassedCount=$passedCount")
            appendLine("TotalCount=${cases.size}")
            appendLine()
            appendLine("ProtocolSource=docs/realtime-recording-mobile-backend-architecture.md")
            appendLine("ProtocolAreas=HTTP start, gRPC StartStream/ResumeStream/PauseStream/AudioFrame/FinishRecording, AudioAck, active recording resume, recovery segment, full audio fallback, transcript source")
            appendLine()
            cases.forEachIndexed { index, case ->
                appendLine("[${index + 1}] ${if (case.passed) "PASS" else "FAIL"} ${case.name}")
                appendLine("ProtocolArea=${case.protocolArea}")
                appendLine("Detail=${case.detail}")
                appendLine()
            }
        }

    /**
     * If the text lacks the pattern's zone offset, parsing throws and is caught. The result is
     * then now minus durationMs, which leaves the extended duration roughly unchanged.
     */
    private fun toEpochMsFallback(text: String): Long =
        runCatching {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse(text)?.time
        }.getOrNull() ?: System.currentTimeMillis() - durationMs
}
