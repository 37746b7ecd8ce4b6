package com.bean.client.me.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.bean.client.data.remote.dto.BizRoleDto
import com.bean.client.data.remote.dto.IndustryRoleOptionItemDto
import com.bean.client.data.remote.dto.MineAccountSecurityDto
import com.bean.client.data.remote.dto.MineEntrySummaryDto
import com.bean.client.data.remote.dto.MineIdentitySummaryDto
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.UserMeEntityDto
import com.bean.client.data.remote.dto.UserMeIndustryDto
import com.bean.client.data.remote.dto.VoiceprintProfileDto
import com.bean.client.profile.IndustryProfileUpdateResults
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.roundToInt

class MeViewModel(application: Application) : AndroidViewModel(application) {

    private val _state = MutableStateFlow<MeUiState>(MeUiState())
    private val voiceprintPrefs: SharedPreferences = application.getSharedPreferences(
        "me_voiceprint",
        Context.MODE_PRIVATE,
    )

    private fun scaleAvatarBitmap(bm: Bitmap): Bitmap {
        val max = maxOf(bm.width, bm.height)
        // Bitmaps whose longer side is at most 512 are returned as the same instance, unscaled.
        if (max <= 512) return bm
        val scale = 512f / max
        // A 2048x1024 bitmap gives a scale of 0.25 and becomes 512x256. A 4000x1 bitmap would
        // round its height to 0, so both sides are held at a minimum of 1.
        val nw = (bm.width * scale).roundToInt().coerceAtLeast(1)
        val nh = (bm.height * scale).roundToInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bm, nw, nh, true)
    }

    private fun MineOverviewDto?.mergedUser(
        previousUser: UserMeEntityDto,
        accountSecurityOverride: MineAccountSecurityDto? = null,
    ): UserMeEntityDto? {
        // If the merge yields no user, the whole result is null and none of the identity or
        // account overrides are applied.
        val preserved = MeIndustryRoleDisplayPolicy.mergeMissingIndustryRole(
            fetched = this?.user,
            previousUser = previousUser,
        ) ?: return null
        val identity = this?.identity
        val accountSecurity = accountSecurityOverride ?: this?.accountSecurity
        val loginChannelIdentityUser = preserved.copy(
            industry = identity?.toIndustryDto() ?: preserved.industry,
            bizRole = identity?.toBizRoleDto() ?: preserved.bizRole,
            phone = when {
                // An explicit phoneBound of false clears the phone even when the previous user had
                // one. A null flag instead falls back to the trimmed masked phone, and then to the
                // previous phone.
                accountSecurity?.phoneBound == false -> null
                else -> accountSecurity?.maskedPhone?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?: preserved.phone
            },
            wechatBound = accountSecurity?.wechatBound ?: preserved.wechatBound,
            wechatNickname = accountSecurity?.wechatDisplay ?: preserved.wechatNickname,
            dingtalkBound = accountSecurity?.dingtalkBound ?: preserved.dingtalkBound,
            dingtalkNickname = accountSecurity?.dingtalkDisplay ?: preserved.dingtalkNickname,
            feishuBound = accountSecurity?.feishuBound ?: preserved.feishuBound,
            feishuNickname = accountSecurity?.feishuDisplay ?: preserved.feishuNickname,
        )
        return loginChannelIdentityUser
    }

    private fun MineIdentitySummaryDto.toIndustryDto(): UserMeIndustryDto? {
        val id = industryOptionId
        val name = industryName?.trim().orEmpty()
        // Returns null only when the id is missing or non-positive and the name is also blank. A
        // non-positive id paired with a name still yields a DTO that carries that id.
        if (id == null || id <= 0) {
            if (name.isEmpty()) return null
        }
        return UserMeIndustryDto(
            industryName = name.takeIf { it.isNotEmpty() },
            industryOptionId = id,
        )
    }

    private fun MineIdentitySummaryDto.toBizRoleDto(): BizRoleDto? {
        val id = occupationOptionId
        val name = occupationName?.trim().orEmpty()
        // Same rule as the industry mapping: a role is dropped only when both the id and the name
        // are unusable.
        if (id == null || id <= 0) {
            if (name.isEmpty()) return null
        }
        return BizRoleDto(
            bizRoleId = id,
            bizRoleName = name.takeIf { it.isNotEmpty() },
        )
    }

    private fun MineOverviewDto?.identityPlaceholderChips(): Pair<List<String>, List<String>> {
        val tags = this?.identity?.tags.orEmpty()
            .mapNotNull { tag -> tag.trim().takeIf { it.isNotEmpty() } }
        // The first list is always empty. Tags are trimmed and blank ones dropped.
        return emptyList<String>() to tags
    }

    // The third summary field is cleared whenever the count is replaced.
    private fun MineOverviewDto.withRecycleBinCount(count: Int): MineOverviewDto {
        // An existing created flag is kept. Without a previous summary, created becomes true only
        // when count is above zero.
        val current = recycleBin ?: MineEntrySummaryDto()
        return copy(
            recycleBin = current.copy(
                created = recycleBin?.created ?: (count > 0),
                count = count.toLong(),
                null,
            ),
        )
    }

    private fun MineOverviewDto.withFavoriteCount(count: Int): MineOverviewDto {
        val current = favorite ?: MineEntrySummaryDto()
        return copy(
            favorite = current.copy(
                created = favorite?.created ?: (count > 0),
                count = count.toLong(),
                null,
            ),
        )
    }

    private fun MineOverviewDto.withPersonalLexiconCount(count: Int): MineOverviewDto {
        val current = lexicon ?: MineEntrySummaryDto()
        return copy(
            lexicon = current.copy(
                created = lexicon?.created ?: (count > 0),
                count = count.toLong(),
                null,
            ),
        )
    }

    private fun selectedIdentitySummary(
        industry: IndustryRoleOptionItemDto,
        role: BizRoleDto?,
    ): MineIdentitySummaryDto = selectedIdentitySummary(
        industryId = industry.industryId,
        industryName = industry.industryName,
        bizRoleId = role?.bizRoleId,
        roleName = role?.bizRoleName,
    )

    private fun selectedIdentitySummary(
        industryId: Int?,
        industryName: String?,
        bizRoleId: Int?,
        roleName: String?,
    ): MineIdentitySummaryDto {
        val ind = industryName?.trim()?.takeIf { it.isNotEmpty() }
        val role = roleName?.trim()?.takeIf { it.isNotEmpty() }
        val selectedDisplay = IndustryProfileUpdateResults.displayText(ind, role)
        return MineIdentitySummaryDto(
            hasProfile = true,
            industryOptionId = industryId,
            industryName = ind,
            occupationOptionId = bizRoleId,
            occupationName = role,
            displayText = selectedDisplay,
            tags = selectedDisplay?.let { listOf(it) },
            description = _state.value.overview?.identity?.description,
        )
    }

    /**
     * Clamps to the Int range. For example, 3_000_000_000 becomes 2147483647 and -5 becomes 0.
     */
    private fun Long.toDisplayInt(): Int = coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()

    private fun loadVoiceprintStatusEnabled(
        overview: MineOverviewDto?,
        selfProfiles: List<VoiceprintProfileDto>,
        preferenceUserKey: String?,
    ): Boolean {
        // The contains check separates "never stored" (null) from a stored false, so getBoolean's
        // default is never the answer.
        val storedValue = preferenceUserKey
            ?.let(::voiceprintStatusEnabledKey)
            ?.takeIf(voiceprintPrefs::contains)
            ?.let { voiceprintPrefs.getBoolean(it, false) }
        return MeVoiceprintStatusDefaultPolicy.resolve(
            overviewEnabled = overview?.voiceprint?.enabled,
            overviewStatus = overview?.voiceprint?.status,
            activeProfileStatus = selfProfiles.firstOrNull { it.isActiveSelfProfile() }?.status,
            hasActiveSelfProfile = selfProfiles.any { it.isActiveSelfProfile() },
            storedValue = storedValue,
        )
    }

    private fun resolveVoiceprintStatusForRefresh(
        overview: MineOverviewDto?,
        selfProfiles: List<VoiceprintProfileDto>,
        preferenceUserKey: String?,
        profileLoadSucceeded: Boolean,
    ): MeVoiceprintStatusDefaultPolicy.RefreshResolution =
        MeVoiceprintStatusDefaultPolicy.resolveForRefresh(
            overviewEnabled = overview?.voiceprint?.enabled,
            overviewStatus = overview?.voiceprint?.status,
            activeProfileStatus = selfProfiles.firstOrNull { it.isActiveSelfProfile() }?.status,
            hasActiveSelfProfile = selfProfiles.any { it.isActiveSelfProfile() },
            storedValue = storedVoiceprintStatusEnabled(preferenceUserKey),
            profileLoadSucceeded = profileLoadSucceeded,
        )

    /**
     * Returns null when there is no user key or nothing has been stored for that user.
     */
    private fun storedVoiceprintStatusEnabled(preferenceUserKey: String?): Boolean? =
        preferenceUserKey
            ?.let(::voiceprintStatusEnabledKey)
            ?.takeIf(voiceprintPrefs::contains)
            ?.let { voiceprintPrefs.getBoolean(it, false) }

    private fun persistVoiceprintStatusEnabled(preferenceUserKey: String?, enabled: Boolean) {
        // Without a user key nothing is persisted, because the flag is scoped per user.
        val key = preferenceUserKey?.let(::voiceprintStatusEnabledKey) ?: return
        voiceprintPrefs.edit().putBoolean(key, enabled).apply()
    }

    private fun MineOverviewDto.withVoiceprintEnabled(enabled: Boolean): MineOverviewDto =
        copy(
            voiceprint = (voiceprint ?: MineEntrySummaryDto()).copy(
                status = if (enabled) "ACTIVE" else "INACTIVE",
                enabled = enabled,
            ),
        )

    private fun voiceprintStatusEnabledKey(userKey: String): String = "voiceprint_status_enabled_$userKey"

    private fun shouldShowIndustryRolePlaceholders(user: UserMeEntityDto, overview: MineOverviewDto?): Boolean =
        MeIndustryRoleDisplayPolicy.shouldShowPlaceholders(user, overview)

    /**
     * message wins over msg, and blank strings count as absent.
     */
    private fun simpleBizMessage(res: SimpleBizResponse, fallback: String): String =
        res.message?.takeIf { it.isNotBlank() } ?: res.msg?.takeIf { it.isNotBlank() } ?: fallback

    /**
     * Branch order decides ties. A message containing both "duplicate" and "length" is reported as
     * Occupied, and one containing both "长度" and "格式" as Length.
     */
    private fun homepageSetupError(message: String): HomepageSetupError {
        val normalized = message.trim().lowercase()
        return when {
            // The checks run on a lowercased copy, so English keywords match in any case. Chinese
            // keywords are unaffected by lowercasing.
            normalized.contains("占用") ||
                normalized.contains("已存在") ||
                normalized.contains("冲突") ||
                normalized.contains("重复") ||
                normalized.contains("duplicate") ||
                normalized.contains("uk_homepage_name") ||
                normalized.contains("unique") -> HomepageSetupError.Occupied
            normalized.contains("长度") ||
                normalized.contains("length") ||
                normalized.contains("too long") ||
                normalized.contains("too short") -> HomepageSetupError.Length
            normalized.contains("格式") ||
                normalized.contains("字符") ||
                normalized.contains("非法") ||
                normalized.contains("支持") ||
                normalized.contains("format") ||
                normalized.contains("invalid") ||
                normalized.contains("reserved") ||
                normalized.contains("保留") -> HomepageSetupError.Format
            else -> HomepageSetupError.Unknown
        }
    }
}
