package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.dto.MineAccountSecurityDto
import com.bean.client.data.remote.dto.OAuthIdentityDto
import com.bean.client.data.remote.dto.VoiceprintProfileDto
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.me.R
import com.bean.client.me.data.MeRepository
import com.bean.client.me.data.PersonalLexiconRepository
import java.util.concurrent.CancellationException

class MeViewModel(
    application: Application,
    private val meRepository: MeRepository,
    private val personalLexiconRepository: PersonalLexiconRepository,
) : AndroidViewModel(application) {

    private suspend fun loadOAuthIdentitiesOrEmpty(): List<OAuthIdentityDto> {
        return runCatching {
            val r = meRepository.oauthIdentities()
            if (AuthFailureDetector.isLoginRequiredCode(r.code)) {
                // A null or blank code still yields a tag, such as
                // "me_oauth_identities_login_required".
                markSessionExpired("me_oauth_identities_${r.code.orEmpty().ifBlank { "login_required" }}")
                emptyList()
            } else if (r.code == "10000" || r.success == true) {
                r.entity.orEmpty()
            } else {
                emptyList()
            }
        }.getOrDefault(emptyList())
    }

    private suspend fun loadAccountSecurityOrNull(): MineAccountSecurityDto? {
        return runCatching {
            val response = meRepository.mineAccountSecurity()
            if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                markSessionExpired("me_account_security_${response.code.orEmpty().ifBlank { "login_required" }}")
                null
            } else if (response.isBizSuccess()) {
                response.payload()
            } else {
                null
            }
        }.getOrNull()
    }

    private suspend fun loadRecycleBinCountOrNull(): Int? {
        return meRepository.recycleBinCountOrNull()
    }

    private suspend fun loadPersonalLexiconCountOrNull(): Int? {
        return runCatching {
            // Page size 1 is enough because only the total count is read, not the entries.
            val r = personalLexiconRepository.fetchEntries(
                scene = null,
                sortKey = null,
                pageNum = 1,
                pageSize = 1,
                loadFailedFallback = getApplication<Application>().getString(R.string.personal_lexicon_load_failed),
            )
            // Unsuccessful results give null, and a negative total is clamped to 0.
            r.takeIf { it.success }?.value?.total?.coerceAtLeast(0)
        }.getOrNull()
    }

    /**
     * Returns null only when login is required, so callers can tell an expired session apart from
     * a failed or empty load, which both give an empty list.
     */
    private suspend fun loadSelfVoiceprintsOrEmpty(): List<VoiceprintProfileDto>? {
        return try {
            val page = meRepository.selfVoiceprints()
            if (AuthFailureDetector.isLoginRequiredCode(page.code)) {
                markSessionExpired("me_voiceprint_list_${page.code.orEmpty().ifBlank { "login_required" }}")
                null
            } else if (!page.isBizSuccess()) {
                emptyList()
            } else {
                // Keeps only SELF profiles, in any letter case; a null payload gives an empty
                // list.
                page.payload()?.records.orEmpty().filter { it.profileType.equals("SELF", ignoreCase = true) }
            }
        } catch (ce: CancellationException) {
            // Cancellation must reach the caller instead of being turned into an empty list.
            throw ce
        } catch (_: Exception) {
            emptyList()
        }
    }

}
