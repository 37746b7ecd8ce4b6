/*
 * Where a WeChat share goes: a friend chat or the timeline.
 */
package com.bean.client.recording.navigation

enum class WeChatShareScene {
    Friend,
    Timeline,
}
