/*
 * Builds the visible share targets from the social platforms reported as installed. Each platform
 * expands to zero or more targets in installedPlatforms order. CopyLink is always appended last,
 * so the list is never empty.
 */
package com.bean.client.recording.navigation

import com.bean.client.auth.ThirdPartySocialApps
import com.bean.client.auth.ThirdPartySocialAvailability
import com.bean.client.auth.ThirdPartySocialPlatform

object RecordingShareTargetPolicy {
    fun visibleTargets(availability: ThirdPartySocialAvailability): List<RecordingShareTarget> =
        buildList {
            ThirdPartySocialApps.installedPlatforms(availability).forEach { platform ->
                addAll(shareTargets(platform))
            }
            add(RecordingShareTarget.CopyLink)
        }

    private fun shareTargets(platform: ThirdPartySocialPlatform): List<RecordingShareTarget> =
        when (platform) {
            ThirdPartySocialPlatform.WECHAT ->
                listOf(
                    RecordingShareTarget.WeChatFriend,
                    RecordingShareTarget.WeChatGroup,
                    RecordingShareTarget.Moments,
                )
            ThirdPartySocialPlatform.FEISHU -> listOf(RecordingShareTarget.Feishu)
            // An installed DingTalk adds no target, so this policy never yields
            // RecordingShareTarget.DingTalk.
            ThirdPartySocialPlatform.DINGTALK -> emptyList()
        }
}
