/*
 * Checks that RecordingShareTargetPolicy.visibleTargets turns the availability of the three social
 * apps into the share sheet's ordered target list.
 */
package com.bean.client.share

import com.bean.client.auth.ThirdPartySocialAvailability
import com.bean.client.recording.navigation.RecordingShareTarget.CopyLink
import com.bean.client.recording.navigation.RecordingShareTarget.Feishu
import com.bean.client.recording.navigation.RecordingShareTarget.Moments
import com.bean.client.recording.navigation.RecordingShareTarget.WeChatFriend
import com.bean.client.recording.navigation.RecordingShareTarget.WeChatGroup
import com.bean.client.recording.navigation.RecordingShareTargetPolicy
import org.junit.Assert.assertEquals
import org.junit.Test

/** The share sheet's targets follow the installed apps, in order, with copy-link always last. */
class RecordingShareTargetPolicyTest {
    /**
     * The flags go to ThirdPartySocialAvailability in the order WeChat, Feishu, DingTalk, so each
     * call below reads left to right in that order.
     */
    private fun targets(weChat: Boolean, feishu: Boolean, dingTalk: Boolean) =
        RecordingShareTargetPolicy.visibleTargets(ThirdPartySocialAvailability(weChat, feishu, dingTalk))

    @Test
    fun targetsFollowInstalledApps() {
        // With every app available, WeChat yields three targets ahead of Feishu, and DingTalk adds
        // none.
        assertEquals(listOf(WeChatFriend, WeChatGroup, Moments, Feishu, CopyLink), targets(true, true, true))
        assertEquals(listOf(Feishu, CopyLink), targets(false, true, false))
        // DingTalk alone leaves only the copy-link target.
        assertEquals(listOf(CopyLink), targets(false, false, true))
    }
}
