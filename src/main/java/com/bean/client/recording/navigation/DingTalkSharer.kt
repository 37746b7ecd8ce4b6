/*
 * Abstracts DingTalk sharing: each call maps one payload to one DingTalkShareResult.
 */
package com.bean.client.recording.navigation

/**
 * 钉钉分享能力抽象。
 */
interface DingTalkSharer {
    fun share(payload: DingTalkSharePayload): DingTalkShareResult
}
