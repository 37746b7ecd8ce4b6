package com.bean.client.files.ui

/**
 * 语音搜索叠加层的视觉策略：显隐动画时长。
 */
object FilesVoiceSearchVisualPolicy {
    /** 叠加层显现动画时长（毫秒）。 */
    const val SHOW_ANIMATION_MS: Long = 180

    /** 叠加层消失动画时长（毫秒）。 */
    const val HIDE_ANIMATION_MS: Long = 160
}
