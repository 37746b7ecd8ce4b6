package com.bean.client.me.data

import com.bean.client.data.remote.ShareApiService
import com.bean.client.data.remote.dto.ShareHomepageDetailDto
import com.bean.client.data.remote.dto.ShareHomepageSetupEntityDto
import com.bean.client.data.remote.dto.ShareHomepageSetupRequestDto
import com.bean.client.data.remote.dto.ShareRecordDto
import com.bean.client.data.remote.dto.ShareRecordPasswordEnsureEntityDto
import com.bean.client.data.remote.dto.ShareRecordPasswordEnsureRequestDto
import com.bean.client.data.remote.dto.ShareRecordRegenerateLinkRequestDto
import com.bean.client.data.remote.dto.ShareRecordUpdateSettingsEntityDto
import com.bean.client.data.remote.dto.ShareRecordUpdateSettingsRequestDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.me.domain.MyHomepageRepositoryResult
import com.bean.client.me.domain.ShareHomepageDetail
import com.bean.client.me.domain.ShareHomepageSetupData
import com.bean.client.me.domain.ShareRecord
import com.bean.client.me.domain.ShareRecordPasswordEnsureResult
import com.bean.client.me.domain.ShareRecordSettingsUpdateResult
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance is shared through injection; it holds only the API reference, so sharing it adds no
 * state between calls.
 */
@Singleton
class MyHomepageRepository @Inject constructor(
    private val shareApi: ShareApiService,
) {
    /**
     * defaultFailure is passed to bizMessage only when the envelope is not a business success; on
     * success it is never used.
     */
    suspend fun homepageDetail(defaultFailure: String): MyHomepageRepositoryResult<ShareHomepageDetail> {
        val envelope = shareApi.homepageDetail()
        // message is null exactly when success is true. value is mapped whenever the
        // envelope has a payload, whether or not success holds, so callers should check
        // success before using value.
        return MyHomepageRepositoryResult(
            code = envelope.code,
            success = envelope.isBizSuccess(),
            message = if (envelope.isBizSuccess()) null else envelope.bizMessage(defaultFailure),
            value = envelope.payload()?.toDomain(),
        )
    }

    /**
     * The name is sent inside a request DTO; the mapped value holds the homepage's name-related
     * settings, or null when the envelope has no payload.
     */
    suspend fun setupHomepage(
        homepageName: String,
        defaultFailure: String,
    ): MyHomepageRepositoryResult<ShareHomepageSetupData> {
        val envelope = shareApi.setupHomepage(ShareHomepageSetupRequestDto(homepageName))
        return MyHomepageRepositoryResult(
            code = envelope.code,
            success = envelope.isBizSuccess(),
            message = if (envelope.isBizSuccess()) null else envelope.bizMessage(defaultFailure),
            value = envelope.payload()?.toDomain(),
        )
    }

    /**
     * The three settings default to null so a caller can send only the ones it wants; nulls go
     * into the DTO unchanged. Because defaultFailure follows defaulted parameters and has no
     * default, a caller that skips any of them must pass defaultFailure by name.
     */
    suspend fun updateRecordSettings(
        shareCode: String,
        linkStatus: String? = null,
        passwordMode: String? = null,
        passwordValue: String? = null,
        defaultFailure: String,
    ): MyHomepageRepositoryResult<ShareRecordSettingsUpdateResult> {
        val envelope = shareApi.updateRecordSettings(
            ShareRecordUpdateSettingsRequestDto(
                shareCode = shareCode,
                linkStatus = linkStatus,
                passwordMode = passwordMode,
                passwordValue = passwordValue,
            ),
        )
        return MyHomepageRepositoryResult(
            code = envelope.code,
            success = envelope.isBizSuccess(),
            message = if (envelope.isBizSuccess()) null else envelope.bizMessage(defaultFailure),
            value = envelope.payload()?.toDomain(),
        )
    }

    /**
     * The envelope's payload is never read here, so only the code, success flag and message reach
     * the caller.
     */
    suspend fun regenerateRecordLink(
        shareCode: String,
        defaultFailure: String,
    ): MyHomepageRepositoryResult<Unit> {
        val envelope = shareApi.regenerateRecordLink(
            ShareRecordRegenerateLinkRequestDto(shareCode = shareCode),
        )
        // value is Unit even on failure, so success and message are the only signs of the
        // outcome.
        return MyHomepageRepositoryResult(
            code = envelope.code,
            success = envelope.isBizSuccess(),
            message = if (envelope.isBizSuccess()) null else envelope.bizMessage(defaultFailure),
            value = Unit,
        )
    }

    /**
     * The result value is built by the ShareRecordPasswordEnsureEntityDto mapping below, which
     * turns a missing regenerated flag into false.
     */
    suspend fun ensureRecordPassword(
        shareCode: String,
        defaultFailure: String,
    ): MyHomepageRepositoryResult<ShareRecordPasswordEnsureResult> {
        val envelope = shareApi.ensureRecordPassword(ShareRecordPasswordEnsureRequestDto(shareCode = shareCode))
        return MyHomepageRepositoryResult(
            code = envelope.code,
            success = envelope.isBizSuccess(),
            message = if (envelope.isBizSuccess()) null else envelope.bizMessage(defaultFailure),
            value = envelope.payload()?.toDomain(),
        )
    }
}

/**
 * Fields are copied one to one. Only shareRecords is normalized: a null list becomes an empty
 * list, and each element is mapped in order by the ShareRecordDto extension, so two DTOs give two
 * ShareRecords in the same order.
 */
private fun ShareHomepageDetailDto.toDomain(): ShareHomepageDetail {
    return ShareHomepageDetail(
        created = created,
        homepageName = homepageName,
        homepageDomain = homepageDomain,
        canModifyHomepageName = canModifyHomepageName,
        homepageNameModified = homepageNameModified,
        homepageNameModifyCount = homepageNameModifyCount,
        homepageNameRemainingModifyCount = homepageNameRemainingModifyCount,
        totalShareCount = totalShareCount,
        totalOpenCount = totalOpenCount,
        totalPvCount = totalPvCount,
        totalUvCount = totalUvCount,
        totalEffectiveViewCount = totalEffectiveViewCount,
        totalEffectiveUvCount = totalEffectiveUvCount,
        webExposureRate = webExposureRate,
        totalAppDownloadCount = totalAppDownloadCount,
        totalResourceDownloadCount = totalResourceDownloadCount,
        shareRecords = shareRecords.orEmpty().map { it.toDomain() },
    )
}

/**
 * Copies the same name-related fields as the detail mapping, but without counters or share
 * records.
 */
private fun ShareHomepageSetupEntityDto.toDomain(): ShareHomepageSetupData {
    return ShareHomepageSetupData(
        homepageName = homepageName,
        homepageDomain = homepageDomain,
        canModifyHomepageName = canModifyHomepageName,
        homepageNameModified = homepageNameModified,
        homepageNameModifyCount = homepageNameModifyCount,
        homepageNameRemainingModifyCount = homepageNameRemainingModifyCount,
    )
}

/**
 * A plain field copy with no defaults or conversions, so each field's value, null included, passes
 * through unchanged.
 */
private fun ShareRecordDto.toDomain(): ShareRecord {
    return ShareRecord(
        shareCode = shareCode,
        shareUrl = shareUrl,
        sourceType = sourceType,
        shareType = shareType,
        shareTarget = shareTarget,
        title = title,
        linkStatus = linkStatus,
        linkCloseType = linkCloseType,
        passwordMode = passwordMode,
        currentPassword = currentPassword,
        allowDownload = allowDownload,
        openCount = openCount,
        pvCount = pvCount,
        uvCount = uvCount,
        effectiveViewCount = effectiveViewCount,
        effectiveUvCount = effectiveUvCount,
        webExposureRate = webExposureRate,
        appDownloadCount = appDownloadCount,
        resourceDownloadCount = resourceDownloadCount,
        lastOpenAt = lastOpenAt,
        expireAt = expireAt,
        gmtCreated = gmtCreated,
    )
}

/**
 * Copies the three fields unchanged; a field the server leaves out stays as the DTO holds it.
 */
private fun ShareRecordUpdateSettingsEntityDto.toDomain(): ShareRecordSettingsUpdateResult {
    return ShareRecordSettingsUpdateResult(
        newPassword = newPassword,
        passwordMode = passwordMode,
        linkStatus = linkStatus,
    )
}

/**
 * The comparison regenerated == true turns a nullable Boolean into a plain one: true stays true,
 * while false and null both become false.
 */
private fun ShareRecordPasswordEnsureEntityDto.toDomain(): ShareRecordPasswordEnsureResult {
    return ShareRecordPasswordEnsureResult(
        shareCode = shareCode,
        passwordMode = passwordMode,
        passwordType = passwordType,
        passwordStatus = passwordStatus,
        passwordStatusText = passwordStatusText,
        password = password,
        regenerated = regenerated == true,
    )
}
