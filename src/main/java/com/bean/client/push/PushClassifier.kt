/*
 * Decides, from a push's type fields and its title and content text, which kind of client event
 * the push represents. Each predicate upper-cases the type with Locale.US and looks for keywords,
 * then falls back to substring checks on the title joined with the content. The predicates are
 * independent, so one push can satisfy several of them. isRecordingGenerationStatusPush is the
 * union of the summary and recording checks.
 */
package com.bean.client.push

import java.util.Locale

object PushClassifier {

    fun isDeliverableResultPush(
        push: PushMessageModel,
        title: String,
        content: String
    ): Boolean {
        // Locale.US keeps upper-casing independent of the device locale; under a Turkish locale,
        // for example, a lowercase i would become a dotted capital I.
        val normalizedType = push.type.uppercase(Locale.US)
        // A DELIVERABLE or ARTIFACT type matches both success and failure words, so
        // ARTIFACT_FAILED returns true. A type like DELIVERABLE_CREATED matches neither list and
        // falls through to the text checks.
        if (normalizedType.contains("DELIVERABLE") || normalizedType.contains("ARTIFACT")) {
            if (normalizedType.containsAny("COMPLETE", "READY", "SUCCESS")) return true
            if (normalizedType.containsAny("FAIL", "FAILED", "ERROR")) return true
        }
        // Title and content are joined with no separator, so a keyword split across the boundary
        // still matches.
        val combined = "$title$content"
        if (combined.contains("生成物") && combined.containsAny("完成", "已生成", "就绪", "失败", "错误")) return true
        if (combined.contains("生成失败")) return true
        return false
    }

    fun isRecordingGenerationStatusPush(
        push: PushMessageModel,
        title: String,
        content: String
    ): Boolean {
        return isSummaryCompletedPush(
            push = push,
            title = title,
            content = content
        ) || isRecordingCompletedPush(
            push = push,
            title = title,
            content = content
        )
    }

    fun isRecordingCompletedPush(
        push: PushMessageModel,
        title: String,
        content: String
    ): Boolean {
        val normalizedType = push.type.uppercase(Locale.US)
        // The preprocessed flag is decisive and is checked before any type or text rule.
        if (push.isAudioPreprocessed) return true
        if (normalizedType.contains("TRANSCRIPT") && normalizedType.contains("COMPLETE")) return true
        if (normalizedType.contains("TRANSCRIBE") && normalizedType.contains("COMPLETE")) return true
        // This rule is broad: AUDIO_READY and AUDIO_UPLOAD_SUCCESS both return true.
        if (normalizedType.contains("AUDIO") && normalizedType.containsAny("PREPROCESSED", "COMPLETE", "READY", "SUCCESS")) return true

        val combined = "$title$content"
        if (combined.contains("录音转写完成")) return true
        if (combined.contains("文件保存") && combined.containsAny("转写完成", "完成", "成功")) return true
        return combined.contains("录音") && combined.containsAny("已保存并转写完成", "保存成功", "转写完成")
    }

    fun isSummaryCompletedPush(
        push: PushMessageModel,
        title: String,
        content: String
    ): Boolean {
        val normalizedType = push.type.uppercase(Locale.US)
        if (normalizedType.contains("SUMMARY") && normalizedType.containsAny("COMPLETE", "READY", "SUCCESS")) {
            return true
        }

        val combined = "$title$content"
        // An exact title match is checked before the broader substring rules.
        if (title == "总结已生成") return true
        if (combined.contains("总结") && combined.containsAny("已生成", "生成完成", "完成", "就绪")) return true
        if (combined.contains("分析总结") && combined.containsAny("已生成", "生成完成", "完成", "就绪")) return true
        return false
    }

    fun isIndustryOccupationConfirmCardPush(
        push: PushMessageModel,
        title: String,
        content: String
    ): Boolean {
        val normalizedType = push.type.uppercase(Locale.US)
        val normalizedMessageType = push.messageType.uppercase(Locale.US)
        // A type or messageType equal to the card constant matches. So does a type containing
        // INDUSTRY, OCCUPATION and CARD in any order, such as CARD_INDUSTRY_OCCUPATION.
        if (normalizedMessageType == "INDUSTRY_OCCUPATION_CONFIRM_CARD") return true
        if (normalizedType == "INDUSTRY_OCCUPATION_CONFIRM_CARD") return true
        if (normalizedType.contains("INDUSTRY") && normalizedType.contains("OCCUPATION") && normalizedType.contains("CARD")) {
            return true
        }
        // The last check looks for the constant in the raw text and is case-sensitive, unlike the
        // upper-cased type checks.
        return "$title$content".contains("INDUSTRY_OCCUPATION_CONFIRM_CARD")
    }

    /**
     * Returns true when at least one keyword is a substring; with no keywords it returns false.
     */
    private fun String.containsAny(vararg keywords: String): Boolean {
        return keywords.any { contains(it) }
    }
}
