package com.bean.client.voice.domain

/**
 * 预览状态缩减结果（含本轮动作契约）。
 */
data class AsrPreviewWindowReduction(
    val state: AsrPreviewWindowState,
    val effects: List<AsrPreviewWindowEffect> = emptyList(),
)
