/*
 * Selects whether the card's pointer is drawn above or below its body.
 */
package com.bean.client.recording.navigation

enum class ShareGuidePromptPointerDirection {
    Up,
    Down
}
