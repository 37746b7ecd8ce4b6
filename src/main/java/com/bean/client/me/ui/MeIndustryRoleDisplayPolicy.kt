/*
 * Decides whether an industry role counts as chosen and whether placeholders show, from the user
 * entity and the overview identity. It also merges a refreshed user with a previous one so missing
 * role fields are kept. hasSelectedIndustryRole is the shared test the other checks start from.
 */
package com.bean.client.me.ui

import com.bean.client.data.remote.dto.MineIdentitySummaryDto
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.UserMeEntityDto

internal object MeIndustryRoleDisplayPolicy {
    fun hasIndustryRole(
        identity: MineIdentitySummaryDto?,
        user: UserMeEntityDto?,
    ): Boolean {
        return identity?.created == true || hasSelectedIndustryRole(user)
    }

    fun shouldShowPlaceholders(user: UserMeEntityDto?, overview: MineOverviewDto?): Boolean {
        if (hasSelectedIndustryRole(user)) return false

        // When the user has no selection, the overview's created flag decides whenever it is
        // present.
        overview?.identity?.created?.let { created ->
            return !created
        }

        // With no user and no created flag, placeholders show only if overview tags exist; a user
        // lacking a selection always gets them.
        return if (user == null) {
            overview?.identity?.tags?.isNotEmpty() == true
        } else {
            true
        }
    }

    fun mergeMissingIndustryRole(
        refreshedUser: UserMeEntityDto?,
        previousUser: UserMeEntityDto?,
    ): UserMeEntityDto? {
        if (refreshedUser == null) return previousUser
        if (previousUser == null) return refreshedUser

        // Refreshed values win; previous values fill only fields the refresh left null.
        return refreshedUser.copy(
            industry = refreshedUser.industry ?: previousUser.industry,
            bizRole = refreshedUser.bizRole ?: previousUser.bizRole,
        )
    }

    fun hasSelectedIndustryRole(user: UserMeEntityDto?): Boolean {
        if (user == null) return false

        val industryName = user.industry?.industryName?.trim().orEmpty()
        val bizRoleName = user.bizRole?.bizRoleName?.trim().orEmpty()
        // A missing id counts as 0, so it never marks a selection on its own.
        val industryId = user.industry?.industryId ?: 0
        val bizRoleId = user.bizRole?.bizRoleId ?: 0

        return industryName.isNotEmpty() ||
            bizRoleName.isNotEmpty() ||
            industryId > 0 ||
            bizRoleId > 0
    }
}
