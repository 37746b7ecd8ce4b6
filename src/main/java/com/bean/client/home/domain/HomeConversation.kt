/*
 * Models one home-screen conversation card as ready-to-show text plus raw status fields, and works
 * out whether the conversation is still being generated. isGenerating first rules out error,
 * completed and parse-failed states. It then checks conversationStatus, and only after that
 * statusText and displayStatus, against fixed code and label sets. The companion holds those sets
 * and builds a fixed card from fallback().
 */
package com.bean.client.home.domain

data class HomeConversation(
    val recordId: String,
    val audioUrl: String?,
    val iconUrl: String?,
    val title: String,
    val highlights: List<String>,
    val summaryPreviewText: String,
    val createdAtText: String,
    val attendeeText: String,
    val attendeeNamesText: String,
    val durationText: String,
    val durationSeconds: Double?,
    val sourceText: String,
    val deliverableCountText: String,
    val tagTexts: List<String> = emptyList(),
    val statusText: String,
    val isImportant: Boolean,
    val displayStatus: String?,
    val hasError: Boolean,
    val speakerCount: Int?,
    val defaultTab: String = "",
    val action: String,
    val reanalyzeVisible: Boolean = false,
    val loginPromptVisible: Boolean = false,
    val loadingVisible: Boolean = false,
    val status: String? = null,
    val conversationStatus: String? = null,
) {
    /**
     * Order of checks: hasError, completion and parse failure always win over any generating code.
     * For example, conversationStatus "Completed" with statusText "生成中" gives false, because
     * isCompleted is checked first.
     */
    val isGenerating: Boolean
        get() {
            if (hasError || isCompleted || isParseFailed) return false
            val conversationState = conversationStatus?.trim()?.lowercase()
            // A null or unlisted conversationStatus does not decide the result; the check falls
            // through to the two text fields.
            if (conversationState != null && conversationState in GENERATING_STATUSES) return true
            val candidates = listOf(statusText, displayStatus)
                .map { it?.trim()?.lowercase().orEmpty() }
            return candidates.any { it in GENERATING_STATUSES || it in GENERATING_LABELS }
        }

    /**
     * conversationStatus is compared in lowercase. The text fields are compared in uppercase
     * against the codes and, trimmed but with case unchanged, against the labels.
     */
    private val isCompleted: Boolean
        get() {
            val conversationState = conversationStatus?.trim()?.lowercase()
            if (conversationState != null && conversationState in COMPLETED_STATUSES) return true
            val candidates = listOf(statusText, displayStatus)
            return candidates.any {
                // For example, a displayStatus of " success " trims and uppercases to "SUCCESS",
                // which counts as completed.
                val normalized = it?.trim()?.uppercase()
                val label = it?.trim()
                (normalized != null && normalized in COMPLETED_STATUS_CODES) ||
                    (label != null && label in COMPLETED_LABELS)
            }
        }

    private val isParseFailed: Boolean
        get() {
            // Same precedence as the other checks: a matching conversationStatus returns true
            // before the text fields are read.
            val conversationState = conversationStatus?.trim()?.lowercase()
            if (conversationState != null && conversationState in PARSE_FAILED_STATUSES) return true
            val candidates = listOf(statusText, displayStatus)
            return candidates.any {
                val normalized = it?.trim()?.lowercase()
                normalized != null && normalized in PARSE_FAILED_LABELS
            }
        }

    companion object {
        private val GENERATING_STATUSES = setOf("generating", "processing", "running", "accepted", "pending", "uploading", "parsing", "analyzing", "transcribing")
        private val GENERATING_LABELS = setOf("生成中", "正在生成中", "解析中", "上传中")
        private val COMPLETED_STATUSES = setOf("parsed_completed", "completed", "succeeded", "success")
        /**
         * Uppercase copy of COMPLETED_STATUSES, needed because the text fields are uppercased
         * before matching.
         */
        private val COMPLETED_STATUS_CODES = setOf("PARSED_COMPLETED", "COMPLETED", "SUCCEEDED", "SUCCESS")
        private val COMPLETED_LABELS = setOf("已生成", "已解析完成", "已解析")
        private val PARSE_FAILED_STATUSES = setOf("parse_failed", "failed", "failure", "error")
        private val PARSE_FAILED_LABELS = setOf("生成失败", "解析失败")

        /**
         * Builds a card with an empty recordId and completed statuses ("已生成", "COMPLETED"), so
         * isCompleted is true and isGenerating is false.
         */
        fun fallback(): HomeConversation = HomeConversation(
            recordId = "",
            audioUrl = null,
            iconUrl = null,
            title = "施工协调会：现场问题与责任人分工",
            highlights = listOf(
                "6月25日完成视觉稿，并完成验收",
                "需要招聘3人解决人力问题，HR跟进"
            ),
            summaryPreviewText = "会话已生成，可查看转写、总结和相关内容。",
            createdAtText = "03-05 11:20",
            attendeeText = "5人参会",
            attendeeNamesText = "",
            durationText = "24min",
            durationSeconds = null,
            sourceText = "APP录音",
            deliverableCountText = "4个产物",
            statusText = "已生成",
            isImportant = true,
            displayStatus = "COMPLETED",
            hasError = false,
            speakerCount = 5,
            defaultTab = "",
            action = "OPEN_CONVERSATION",
            loginPromptVisible = false,
            loadingVisible = false,
        )
    }
}
