/*
 * Connects industry and role onboarding to the user API: it loads the selectable industries with
 * their roles, reads the user's current selection and saves a new one. Private helpers below judge
 * each response by its code or success flag and map DTOs to domain types, turning blank names into
 * null. Reading the selection tries the overview endpoint first and falls back to user-me. Saving
 * posts the choice and then re-reads user-me, so the result carries what the server stored.
 */
package com.bean.client.account.data

import com.bean.client.account.domain.IndustryBizRole
import com.bean.client.account.domain.IndustryProfileSaveResult
import com.bean.client.account.domain.IndustryProfileSelection
import com.bean.client.account.domain.IndustryRoleOption
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.BizRoleDto
import com.bean.client.data.remote.dto.HomeIdentitySelectRequestDto
import com.bean.client.data.remote.dto.IndustryRoleOptionItemDto
import com.bean.client.data.remote.dto.IndustryRoleOptionsResponse
import com.bean.client.data.remote.dto.MineIdentitySummaryDto
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.UserMeEntityDto
import com.bean.client.data.remote.dto.UserMeIndustryDto
import com.bean.client.data.remote.dto.UserMeResponse
import com.bean.client.data.remote.dto.isBizSuccess
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class IndustryOnboardingRepository @Inject constructor(
    private val userApi: UserApiService,
) {
    /**
     * A failed response or a null entity list yields an empty list rather than an error.
     */
    suspend fun fetchIndustryRoleOptions(): List<IndustryRoleOption> {
        val response = userApi.industryRoleOptions()
        if (!response.isProfileSaveSuccess()) return emptyList()
        return response.entity.orEmpty().map { it.toDomain() }
    }

    suspend fun fetchCurrentProfile(): IndustryProfileSelection? {
        // Any exception from the overview call or its mapping is swallowed here so that user-me
        // still gets a chance. A non-success overview, or one with nothing to map, also falls
        // through.
        val fromOverview = runCatching {
            userApi.mineOverview().takeIf { it.isBizSuccess() }?.payload()?.toProfileSelection()
        }.getOrNull()
        if (fromOverview != null) return fromOverview

        // Exceptions from this request are not caught and reach the caller.
        val response = userApi.userMe()
        if (!response.isProfileSaveSuccess()) return null
        return response.toProfileSelection()
    }

    suspend fun saveProfile(industryId: Int, bizRoleId: Int?): IndustryProfileSaveResult {
        val saveResponse = userApi.selectHomeIdentity(
            HomeIdentitySelectRequestDto(
                industryOptionId = industryId,
                occupationOptionId = bizRoleId,
            ),
        )
        if (!saveResponse.isProfileSaveSuccess()) {
            return IndustryProfileSaveResult(
                success = false,
                message = saveResponse.profileSaveMessage(),
            )
        }

        // If the save succeeded but this re-read fails, the result still reports failure.
        val response = userApi.userMe()
        if (!response.isProfileSaveSuccess()) {
            return IndustryProfileSaveResult(
                success = false,
                message = response.profileSaveMessage(),
            )
        }
        val entity = response.entity
        // Server ids win and the arguments fill gaps. For example, saving (5, 12) when the
        // response has industry 5 and no role yields bizRoleId 12. Names have no fallback and stay
        // null.
        return IndustryProfileSaveResult(
            success = true,
            message = response.profileSaveMessage(),
            industryId = entity?.industry?.industryId ?: industryId,
            bizRoleId = entity?.bizRole?.bizRoleId ?: bizRoleId,
            industryName = entity?.industry?.industryName?.cleanProfileText(),
            roleName = entity?.bizRole?.bizRoleName?.cleanProfileText(),
        )
    }
}

/**
 * A trimmed code of 10000 or 200, or a true success flag, counts as success. So " 200 " passes,
 * and code "500" with success true also passes.
 */
private fun SimpleBizResponse.isProfileSaveSuccess(): Boolean {
    return code?.trim() == "10000" || code?.trim() == "200" || success == true
}

/**
 * Prefers message over msg and skips blank values. Returns null when both are missing or blank.
 */
private fun SimpleBizResponse.profileSaveMessage(): String? {
    return message?.takeIf { it.isNotBlank() } ?: msg?.takeIf { it.isNotBlank() }
}

private fun UserMeResponse.profileSaveMessage(): String? {
    return message?.takeIf { it.isNotBlank() } ?: msg?.takeIf { it.isNotBlank() }
}

private fun UserMeResponse.isProfileSaveSuccess(): Boolean {
    return code?.trim() == "10000" || code?.trim() == "200" || success == true
}

private fun IndustryRoleOptionsResponse.isProfileSaveSuccess(): Boolean {
    return code?.trim() == "10000" || code?.trim() == "200" || success == true
}

private fun UserMeResponse.toProfileSelection(): IndustryProfileSelection? {
    return entity?.toProfileSelection()
}

private fun UserMeEntityDto.toProfileSelection(): IndustryProfileSelection? {
    // hasIndustry is true if either the industry id or the role id is set. Null is returned only
    // when there are no ids and no non-blank names.
    val hasIndustry = industry?.industryId != null || bizRole?.bizRoleId != null
    val hasName = industry?.industryName?.cleanProfileText() != null || bizRole?.bizRoleName?.cleanProfileText() != null
    if (!hasIndustry && !hasName) return null

    return IndustryProfileSelection(
        industryId = industry?.industryId,
        bizRoleId = bizRole?.bizRoleId,
        industryName = industry?.industryName?.cleanProfileText(),
        roleName = bizRole?.bizRoleName?.cleanProfileText(),
    )
}

private fun MineOverviewDto.toProfileSelection(): IndustryProfileSelection? {
    val userSelection = user?.toProfileSelection()
    val identitySelection = identity?.toProfileSelection()
    // Returning null here sends fetchCurrentProfile on to user-me.
    if (userSelection == null && identitySelection == null) return null

    // Identity values take precedence; user values fill the gaps.
    return IndustryProfileSelection(
        industryId = identitySelection?.industryId ?: userSelection?.industryId,
        bizRoleId = identitySelection?.bizRoleId ?: userSelection?.bizRoleId,
        industryName = identitySelection?.industryName ?: userSelection?.industryName,
        roleName = identitySelection?.roleName ?: userSelection?.roleName,
    )
}

private fun MineIdentitySummaryDto.toProfileSelection(): IndustryProfileSelection? {
    // A name that is only whitespace does not count, so a summary with no ids and blank names maps
    // to null.
    val hasIndustry = industryOptionId != null || industryName?.cleanProfileText() != null
    val hasRole = occupationOptionId != null || occupationName?.cleanProfileText() != null
    if (!hasIndustry && !hasRole) return null

    return IndustryProfileSelection(
        industryId = industryOptionId,
        bizRoleId = occupationOptionId,
        industryName = industryName?.cleanProfileText(),
        roleName = occupationName?.cleanProfileText(),
    )
}

/**
 * For example, "  Retail " becomes "Retail" and "   " becomes null.
 */
private fun String.cleanProfileText(): String? = trim().takeIf { it.isNotEmpty() }

/**
 * Names are copied without the trimming used for profile names. A null role list becomes empty.
 */
private fun IndustryRoleOptionItemDto.toDomain(): IndustryRoleOption {
    return IndustryRoleOption(
        industryId = industryId,
        industryName = industryName,
        roles = roles.orEmpty().map { it.toDomain() },
    )
}

private fun BizRoleDto.toDomain(): IndustryBizRole {
    return IndustryBizRole(
        bizRoleId = bizRoleId,
        bizRoleName = bizRoleName,
    )
}
