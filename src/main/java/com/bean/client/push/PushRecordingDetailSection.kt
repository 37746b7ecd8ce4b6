/*
 * Names the recording detail page sections that a push can target.
 */
package com.bean.client.push

/**
 * 录音详情页内可跳转的内容区块。
 */
enum class PushRecordingDetailSection {
    SUMMARY,
    ORIGINAL,
    GENERATE,
}
