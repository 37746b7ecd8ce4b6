package com.bean.client.account.data

import com.bean.client.account.domain.IndustryProfileSaveResult
import com.bean.client.account.domain.IndustryProfileSelection
import com.bean.client.account.domain.IndustryRoleOption
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.HomeIdentitySelectRequestDto
import com.bean.client.data.remote.dto.isBizSuccess
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class IndustryOnboardingRepository @Inject constructor(
    private val userApi: UserApiService,
) {
    suspend fun fetchIndustryRoleOptions(): List<IndustryRoleOption> {
        val response = userApi.industryRoleOptions()
        // A failed response yields an empty list, indistinguishable from having no options.
        if (!response.isProfileSaveSuccess()) return emptyList()
        return response.entity.orEmpty().map { it.toDomain() }
    }

    suspend fun fetchCurrentProfile(): IndustryProfileSelection? {
        // Any exception or non-success here falls through to userMe, whose own exceptions are not
        // caught.
        val fromOverview = runCatching {
            userApi.mineOverview().takeIf { it.isBizSuccess() }?.payload()?.toProfileSelection()
        }.getOrNull()
        if (fromOverview != null) return fromOverview

        val response = userApi.userMe()
        // Null here means the fallback also failed.
        if (!response.isProfileSaveSuccess()) return null
        return response.toProfileSelection()
    }

    suspend fun saveProfile(industryId: Int, bizRoleId: Int?): IndustryProfileSaveResult {
        val saveResponse = userApi.selectHomeIdentity(
            HomeIdentitySelectRequestDto(
                industryId = industryId,
                bizRoleId = bizRoleId,
            ),
        )
        if (!saveResponse.isProfileSaveSuccess()) {
            return IndustryProfileSaveResult(
                success = false,
                message = saveResponse.profileSaveMessage(),
            )
        }

        // The save has already succeeded, yet if this reload fails the result still reports
        // failure.
        val response = userApi.userMe()
        if (!response.isProfileSaveSuccess()) {
            return IndustryProfileSaveResult(
                success = false,
                message = response.profileSaveMessage(),
            )
        }
        val entity = response.entity
        // Server values win; the requested ids fill in only when the reloaded entity lacks them,
        // while names stay null.
        return IndustryProfileSaveResult(
            success = true,
            message = response.profileSaveMessage(),
            industryId = entity?.industry?.industryId ?: industryId,
            bizRoleId = entity?.bizRole?.bizRoleId ?: bizRoleId,
            industryName = entity?.industry?.industryName?.cleanProfileText(),
            bizRoleName = entity?.bizRole?.bizRoleName?.cleanProfileText(),
        )
    }
}
