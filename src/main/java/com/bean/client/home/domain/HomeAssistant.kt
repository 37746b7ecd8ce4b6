/*
 * Assistant entry holding text, a gradient given as color strings plus an angle, and an action
 * string.
 */
package com.bean.client.home.domain

data class HomeAssistant(
    val title: String,
    val description: String,
    val gradientColors: List<String>,
    val gradientAngle: Int,
    val action: String
) {

    companion object {
        /**
         * Builds a fixed default with two hex color stops, angle 180 and action SWITCH_ASSISTANT.
         */
        fun fallback(): HomeAssistant {
            return HomeAssistant(
                title = "「互联网HR」专业助理",
                description = "已为您加载行业专属知识，将精准捕捉招聘痛点、组织绩效与核心决策，交付真正懂行的专业成果。",
                gradientColors = listOf("#6836B3", "#B196D8"),
                gradientAngle = 180,
                action = "SWITCH_ASSISTANT"
            )
        }
    }
}
