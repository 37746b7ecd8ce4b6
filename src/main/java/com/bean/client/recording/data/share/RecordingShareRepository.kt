/*
 * Turns the app's share requests into share API calls and converts the returned envelopes into
 * domain results for creating a share, updating its settings and ensuring its password. Each
 * gateway method wraps its work in runCatching, so every thrown error, including the
 * homepage-setup exception, reaches the caller as a failed Result. Each method follows the same
 * order: reject blank input, send the DTO, build a display message, reject a non-successful
 * envelope, read the payload, then turn blank strings into null or fallbacks. The top-level
 * helpers hold the shared success test, message choice and string cleaning.
 */
package com.bean.client.recording.data.share

import com.bean.client.data.remote.ShareApiService
import com.bean.client.data.remote.dto.ShareCreateRequestDto
import com.bean.client.data.remote.dto.ShareCreateResponse
import com.bean.client.data.remote.dto.ShareRecordPasswordEnsureRequestDto
import com.bean.client.data.remote.dto.ShareRecordUpdateSettingsEntityDto
import com.bean.client.data.remote.dto.ShareRecordUpdateSettingsRequestDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.recording.navigation.RecordingPreparedShare
import com.bean.client.recording.navigation.RecordingShareOptions
import com.bean.client.recording.navigation.RecordingSharePasswordMode
import com.bean.client.recording.share.RecordingShareCreateRequest
import com.bean.client.recording.share.RecordingShareGateway
import com.bean.client.recording.share.RecordingShareHomepageRequiredException
import com.bean.client.recording.share.RecordingSharePasswordEnsure
import com.bean.client.recording.share.RecordingShareSettingsUpdate
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Its only state is the API service, so one shared instance can serve every caller.
 */
@Singleton
class RecordingShareRepository @Inject constructor(
    private val shareApi: ShareApiService,
) : RecordingShareGateway {

    override suspend fun createShare(request: RecordingShareCreateRequest): Result<RecordingPreparedShare> {
        return runCatching {
            val envelope = shareApi.createShare(
                ShareCreateRequestDto(
                    sourceType = request.sourceType.apiValue,
                    recordId = request.recordId,
                    deliverableId = request.deliverableId,
                    shareTarget = request.target.apiValue,
                    passwordMode = request.passwordMode,
                    passwordValue = request.passwordValue,
                    allowDownload = request.allowDownload,
                ),
            )
            // The message is built before the success check so that both failure paths below can
            // use the same text.
            val message = envelope.bizMessage("分享准备失败，请稍后重试。")
            if (!envelope.isBizSuccess()) {
                // A homepage-setup message becomes RecordingShareHomepageRequiredException, which
                // lets callers tell it apart from the generic IllegalStateException.
                if (message.isHomepageSetupRequiredMessage()) {
                    throw RecordingShareHomepageRequiredException()
                }
                throw IllegalStateException(message)
            }
            val payload = envelope.payload()
            // A success envelope without a payload still fails, and the message is checked again
            // so that a homepage-setup message leads to the dedicated exception here too.
            if (payload == null) {
                if (message.isHomepageSetupRequiredMessage()) {
                    throw RecordingShareHomepageRequiredException()
                }
                throw IllegalStateException(message)
            }
            // Only an explicit true stops the share. A null or false flag lets it continue.
            if (payload.needSetupHomepage == true) {
                throw RecordingShareHomepageRequiredException()
            }
            val shareUrl = payload.shareUrl?.trim()?.takeIf { it.isNetworkUrl() }
                ?: throw IllegalStateException("分享准备失败，请稍后重试。")
            // Display texts fall back to the request's title or body when blank. Optional fields
            // become null when blank, and deliverableId falls back to the one that was sent.
            RecordingPreparedShare(
                shareCode = payload.shareCode.orEmpty(),
                shareUrl = shareUrl,
                outerText = payload.outerText.cleanOrFallback(request.bodyFallback),
                clipboardPayloadType = payload.clipboardPayloadType.orEmpty(),
                clipboardPayloadText = payload.clipboardPayloadText.cleanOrFallback(shareUrl),
                cardTitle = payload.cardTitle.cleanOrFallback(request.titleFallback),
                cardDescription = payload.cardDescription.cleanOrFallback(request.bodyFallback),
                cardThumbUrl = payload.cardThumbUrl?.trim()?.takeIf(String::isNotEmpty),
                passwordMode = payload.passwordMode?.trim()?.takeIf(String::isNotEmpty),
                password = payload.password?.trim()?.takeIf(String::isNotEmpty),
                allowDownload = payload.allowDownload,
                homepageName = payload.homepageName?.trim()?.takeIf(String::isNotEmpty),
                deliverableId = payload.deliverableId?.trim()?.takeIf(String::isNotEmpty)
                    ?: request.deliverableId,
            )
        }
    }

    override suspend fun updateShareSettings(
        shareCode: String,
        options: RecordingShareOptions,
    ): Result<RecordingShareSettingsUpdate> {
        return runCatching {
            // A blank share code fails before any network call is made.
            val recordCode = shareCode.trim().takeIf(String::isNotEmpty)
                ?: throw IllegalStateException("分享记录不存在，请重新打开分享面板。")
            // The password is sent only when the mode is not None. A null mode still sends it,
            // because null is not equal to None.
            val customPassword = options.passwordValue?.trim()?.takeIf(String::isNotEmpty)
            val envelope = shareApi.updateRecordSettings(
                ShareRecordUpdateSettingsRequestDto(
                    shareCode = recordCode,
                    passwordMode = options.passwordMode?.apiValue,
                    passwordValue = customPassword.takeIf { options.passwordMode != RecordingSharePasswordMode.None },
                    allowDownload = options.allowDownload,
                ),
            )
            val message = envelope.bizMessage("分享设置更新失败，请稍后重试。")
            if (!envelope.isBizSuccess()) {
                throw IllegalStateException(message)
            }
            // Without a payload, the settings are read from the envelope's top-level fields.
            val payload = envelope.payload()
                ?: ShareRecordUpdateSettingsEntityDto(
                    success = envelope.success,
                    newPassword = envelope.newPassword,
                    passwordMode = envelope.passwordMode,
                    allowDownload = envelope.allowDownload,
                    linkStatus = envelope.linkStatus,
                    expireAt = envelope.expireAt,
                )
            // Only an explicit false fails here. A null success value counts as success.
            if (payload.success == false) {
                throw IllegalStateException(message)
            }
            // Server values win. When the server omits the mode or download flag, the values from
            // the request options are returned instead.
            RecordingShareSettingsUpdate(
                newPassword = payload.newPassword?.trim()?.takeIf(String::isNotEmpty),
                passwordMode = payload.passwordMode?.trim()?.takeIf(String::isNotEmpty)
                    ?: options.passwordMode?.apiValue,
                allowDownload = payload.allowDownload ?: options.allowDownload,
            )
        }
    }

    override suspend fun ensureSharePassword(shareCode: String): Result<RecordingSharePasswordEnsure> {
        return runCatching {
            val recordCode = shareCode.trim().takeIf(String::isNotEmpty)
                ?: throw IllegalStateException("分享记录不存在，请重新打开分享面板。")
            val envelope = shareApi.ensureRecordPassword(
                ShareRecordPasswordEnsureRequestDto(shareCode = recordCode),
            )
            val message = envelope.bizMessage("访问密码获取失败，请稍后重试。")
            if (!envelope.isBizSuccess()) {
                throw IllegalStateException(message)
            }
            val payload = envelope.payload()
                ?: throw IllegalStateException(message)
            RecordingSharePasswordEnsure(
                passwordMode = (payload.passwordMode ?: payload.passwordType)?.trim()?.takeIf(String::isNotEmpty),
                passwordStatus = payload.passwordStatus?.trim()?.takeIf(String::isNotEmpty),
                password = payload.password?.trim()?.takeIf(String::isNotEmpty),
            )
        }
    }
}

/**
 * " Hi " gives "Hi". Both null and "   " give the fallback.
 */
internal fun String?.cleanOrFallback(fallback: String): String {
    return this?.trim()?.takeIf { it.isNotEmpty() } ?: fallback
}

internal fun String.isNetworkUrl(): Boolean {
    return startsWith("http://", ignoreCase = true) ||
        startsWith("https://", ignoreCase = true)
}

internal fun ShareCreateResponse.isBizSuccess(): Boolean {
    val code = code?.trim()
    // The conditions are joined with OR. A response with success false and code " 200 " still
    // counts as success, because the code is trimmed before it is compared.
    return success == true || code == "10000" || code == "200"
}

/**
 * Sources are tried in order: message, then msg, then code, then the default. With a blank
 * message, a null msg and code "500", the result is "500".
 */
internal fun ShareCreateResponse.bizMessage(defaultMessage: String): String {
    val raw = message?.trim()?.takeIf { it.isNotEmpty() }
        ?: msg?.trim()?.takeIf { it.isNotEmpty() }
        ?: code?.trim()?.takeIf { it.isNotEmpty() }
        ?: defaultMessage
    return raw.toShareDisplayMessage()
}

/**
 * Matches either of the two fixed phrases, or text that contains "homepage" together with
 * "create", "setup" or "required", ignoring case. "Homepage required" matches, but "homepage"
 * alone does not.
 */
internal fun String.isHomepageSetupRequiredMessage(): Boolean {
    val text = trim()
    return text.contains("请先创建我的主页") ||
        text.contains("请先创建个人主页") ||
        (
            text.contains("homepage", ignoreCase = true) &&
                (
                    text.contains("create", ignoreCase = true) ||
                        text.contains("setup", ignoreCase = true) ||
                        text.contains("required", ignoreCase = true)
                    )
            )
}

/**
 * Any message that contains the given phrase, in any case, is replaced by a fixed waiting notice.
 * All other text is returned unchanged.
 */
private fun String.toShareDisplayMessage(): String {
    return if (contains("h5 dsl result not found", ignoreCase = true)) {
        "AI 正在生成总结，请稍候…"
    } else {
        this
    }
}
