/*
 * Decides which social login entries appear and where they sit in a row. visibleEntries yields the
 * entries, and its count feeds layoutFor or centeredLayoutFor. centeredLayoutFor builds on
 * layoutFor and shifts every margin by the same padding. isInstalled maps an entry to its platform
 * and asks the availability object. Nothing is stored between calls.
 */
package com.bean.client.account.ui

import com.bean.client.auth.ThirdPartySocialAvailability
import com.bean.client.auth.ThirdPartySocialPlatform

object LoginSocialEntryPolicy {
    const val SOCIAL_ITEM_HEIGHT_DP = 92
    const val SOCIAL_ITEM_WIDTH_DP = 111

    // Distance between the left edges of adjacent items.
    private const val SOCIAL_ITEM_STEP_DP = 104

    fun visibleEntries(
        availability: ThirdPartySocialAvailability
    ): List<LoginSocialEntry> {
        // Only WeChat is offered, and only when it is installed.
        return buildList {
            if (availability.weChatInstalled) add(LoginSocialEntry.WECHAT)
        }
    }

    /**
     * Any of the three entries can be checked here, even ones visibleEntries never adds.
     */
    fun isInstalled(entry: LoginSocialEntry, availability: ThirdPartySocialAvailability): Boolean {
        return availability.isInstalled(entry.toSocialPlatform())
    }

    fun layoutFor(entryCount: Int): LoginSocialEntryLayout {
        // A zero or negative count gives an empty row, and centeredLayoutFor treats its zero width
        // as the signal to return early.
        if (entryCount <= 0) {
            return LoginSocialEntryLayout(rowWidthDp = 0, itemLeftMarginsDp = emptyList())
        }
        // The step is 7 dp narrower than an item, so neighbours overlap. For 3 entries the width
        // is 111 + 2 × 104 = 319 and the margins are 0, 104 and 208.
        val totalWidth = SOCIAL_ITEM_WIDTH_DP + (entryCount - 1) * SOCIAL_ITEM_STEP_DP
        return LoginSocialEntryLayout(
            rowWidthDp = totalWidth,
            itemLeftMarginsDp = List(entryCount) { index -> index * SOCIAL_ITEM_STEP_DP }
        )
    }

    fun centeredLayoutFor(entryCount: Int, containerWidthDp: Int): LoginSocialEntryLayout {
        val base = layoutFor(entryCount)
        if (base.rowWidthDp == 0) return base

        // A container narrower than the row never shrinks it. For 1 entry (111) in a 300 dp
        // container, the padding is (300 − 111) / 2 = 94 by integer division.
        val centeredWidth = maxOf(containerWidthDp, base.rowWidthDp)
        val extraPadding = ((centeredWidth - base.rowWidthDp) / 2).coerceAtLeast(0)
        return base.copy(
            rowWidthDp = centeredWidth,
            itemLeftMarginsDp = base.itemLeftMarginsDp.map { it + extraPadding }
        )
    }

    /**
     * The when covers every enum value, so a new entry will not compile until it is mapped here.
     */
    private fun LoginSocialEntry.toSocialPlatform(): ThirdPartySocialPlatform {
        return when (this) {
            LoginSocialEntry.WECHAT -> ThirdPartySocialPlatform.WECHAT
            LoginSocialEntry.FEISHU -> ThirdPartySocialPlatform.FEISHU
            LoginSocialEntry.DINGTALK -> ThirdPartySocialPlatform.DINGTALK
        }
    }
}
