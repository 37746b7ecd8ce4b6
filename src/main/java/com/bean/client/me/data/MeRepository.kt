/*
 * Wraps the signed-in user's account, security, device, notification, voiceprint and sharing
 * endpoints, and uploads avatar and voiceprint files straight to an OSS host. Most methods pass
 * the caller's request to a Retrofit-style service and return its reply unchanged, so failures
 * reach the caller. Uploads take two steps: a presign call to the storage service returns a policy
 * and signature, then a multipart POST goes to the signed host on a separate OkHttp client. A few
 * helpers absorb errors instead: the recycle-bin count becomes null, and the placeholder chips
 * become empty lists.
 */
package com.bean.client.me.data

import android.util.Log
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.NetworkServiceLocator
import com.bean.client.data.remote.NotificationApiService
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.data.remote.RecycleBinApiService
import com.bean.client.data.remote.ShareApiService
import com.bean.client.data.remote.SmsNotificationApiService
import com.bean.client.data.remote.StorageApiService
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.VoiceprintApiService
import com.bean.client.data.remote.dto.AccountCancelRequestDto
import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.CustomerServiceContactResponse
import com.bean.client.data.remote.dto.IdentityVerifyRequestDto
import com.bean.client.data.remote.dto.IndustryRoleOptionsResponse
import com.bean.client.data.remote.dto.LoginDeviceMutationRequestDto
import com.bean.client.data.remote.dto.LoginDevicesResponse
import com.bean.client.data.remote.dto.MineAccountSecurityDto
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.MineProfileUpdateRequestDto
import com.bean.client.data.remote.dto.NotificationsUnreadCountResponse
import com.bean.client.data.remote.dto.OAuthBindingRequestDto
import com.bean.client.data.remote.dto.OAuthIdentitiesResponse
import com.bean.client.data.remote.dto.OAuthIdentityVerifyRequestDto
import com.bean.client.data.remote.dto.OAuthUnbindRequestDto
import com.bean.client.data.remote.dto.OneClickPhoneBindRequestDto
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.PhoneRebindRequestDto
import com.bean.client.data.remote.dto.RecycleBinPageRequestDto
import com.bean.client.data.remote.dto.ShareHomepageSetupEntityDto
import com.bean.client.data.remote.dto.ShareHomepageSetupRequestDto
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsNotificationAuthStatusDto
import com.bean.client.data.remote.dto.SmsNotificationOpenedRequestDto
import com.bean.client.data.remote.dto.UserFeedbackRequestDto
import com.bean.client.data.remote.dto.UserFeedbackResponse
import com.bean.client.data.remote.dto.UserMeResponse
import com.bean.client.data.remote.dto.UserMeUpdateRequestDto
import com.bean.client.data.remote.dto.VerifyIdentityResponse
import com.bean.client.data.remote.dto.VoiceprintDeleteRequestDto
import com.bean.client.data.remote.dto.VoiceprintEnrollRequestDto
import com.bean.client.data.remote.dto.VoiceprintEnrollResultDto
import com.bean.client.data.remote.dto.VoiceprintListPageDto
import com.bean.client.data.remote.dto.VoiceprintProfileDto
import com.bean.client.data.remote.dto.VoiceprintUpdateRequestDto
import com.bean.client.data.remote.dto.WeChatBindResponse
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * As a singleton, the one instance shares the lazily built upload client across every caller.
 */
@Singleton
class MeRepository @Inject constructor(
    private val authApi: AuthApiService,
    private val userApi: UserApiService,
    private val notificationApi: NotificationApiService,
    private val networkServiceLocator: NetworkServiceLocator
) {
    /**
     * These getters ask the locator for a service on every access instead of holding one in a
     * field, so each call goes through networkServiceLocator.service.
     */
    private val storageApi: StorageApiService
        get() = networkServiceLocator.service(StorageApiService::class.java)
    private val voiceprintApi: VoiceprintApiService
        get() = networkServiceLocator.service(VoiceprintApiService::class.java)
    private val smsNotificationApi: SmsNotificationApiService
        get() = networkServiceLocator.service(SmsNotificationApiService::class.java)
    private val shareApi: ShareApiService
        get() = networkServiceLocator.service(ShareApiService::class.java)
    private val recycleBinApi: RecycleBinApiService
        get() = networkServiceLocator.service(RecycleBinApiService::class.java)
    /**
     * Used only for the direct OSS uploads. It is built on the first upload, and its 120-second
     * connect, read and write timeouts leave room for large files on slow links.
     */
    private val ossHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    /**
     * This and the other one-line wrappers have no try/catch, so network and parsing exceptions
     * reach the caller as thrown.
     */
    suspend fun userMe(): UserMeResponse = userApi.userMe()

    suspend fun updateUserMe(body: UserMeUpdateRequestDto): UserMeResponse {
        return userApi.updateUserMe(body)
    }

    suspend fun mineOverview(): BizEnvelope<MineOverviewDto> = userApi.mineOverview()

    suspend fun updateMineProfile(body: MineProfileUpdateRequestDto): UserMeResponse {
        return userApi.updateMineProfile(body)
    }

    suspend fun mineAccountSecurity(): BizEnvelope<MineAccountSecurityDto> = userApi.mineAccountSecurity()

    suspend fun oauthIdentities(): OAuthIdentitiesResponse = userApi.oauthIdentities()

    suspend fun sendAuthenticatedSmsCode(body: SmsCodeRequestDto): SimpleBizResponse {
        return authApi.sendAuthenticatedSmsCode(body)
    }

    suspend fun bindPhone(body: PhoneBindRequestDto): SimpleBizResponse = userApi.bindPhone(body)

    suspend fun oneClickBindPhone(body: OneClickPhoneBindRequestDto): SimpleBizResponse {
        return userApi.oneClickBindPhone(body)
    }

    suspend fun verifyIdentity(body: IdentityVerifyRequestDto): VerifyIdentityResponse {
        return userApi.verifyIdentity(body)
    }

    suspend fun verifyOAuthIdentity(body: OAuthIdentityVerifyRequestDto): VerifyIdentityResponse {
        return userApi.verifyOAuthIdentity(body)
    }

    suspend fun cancelAccount(body: AccountCancelRequestDto): SimpleBizResponse {
        return userApi.cancelAccount(body)
    }

    suspend fun rebindPhone(body: PhoneRebindRequestDto): SimpleBizResponse {
        return userApi.rebindPhone(body)
    }

    suspend fun unbindOAuth(body: OAuthUnbindRequestDto): SimpleBizResponse {
        return userApi.unbindOAuth(body)
    }

    suspend fun bindOAuth(body: OAuthBindingRequestDto): WeChatBindResponse {
        return userApi.bindOAuth(body)
    }

    suspend fun rebindOAuth(body: OAuthBindingRequestDto): WeChatBindResponse {
        return userApi.rebindOAuth(body)
    }

    suspend fun loginDevices(): LoginDevicesResponse = userApi.loginDevices()

    suspend fun offlineLoginDevice(body: LoginDeviceMutationRequestDto): SimpleBizResponse {
        return userApi.offlineLoginDevice(body)
    }

    suspend fun removeLoginDevice(body: LoginDeviceMutationRequestDto): SimpleBizResponse {
        return userApi.removeLoginDevice(body)
    }

    suspend fun customerServiceContact(): CustomerServiceContactResponse = userApi.customerServiceContact()

    suspend fun submitFeedback(body: UserFeedbackRequestDto): UserFeedbackResponse = userApi.submitFeedback(body)

    suspend fun logout(): SimpleBizResponse = authApi.logout()

    suspend fun notificationsUnreadCount(): NotificationsUnreadCountResponse = notificationApi.notificationsUnreadCount()

    /**
     * 回收站条数：分页接口 total（无 total 时用 list 长度）。
     */
    suspend fun recycleBinCountOrNull(): Int? {
        // Returns null both on a business failure and on any thrown error, so callers can tell an
        // unknown count apart from a real zero.
        return try {
            // Asking for page 1 with size 1 keeps the reply small, because only the count is
            // needed.
            val resp = recycleBinApi.recycleBinPage(RecycleBinPageRequestDto(pageNum = 1, pageSize = 1))
            if (!resp.isBusinessSuccess()) return null
            // An absent payload gives null. With payload total 7 the result is 7. With a null
            // total and a one-item list it is 1. A negative total such as -2 is clamped to 0.
            val payload = resp.payload() ?: return null
            (payload.total ?: payload.itemList().size).coerceAtLeast(0)
        } catch (e: Throwable) {
            // Catching Throwable also turns errors, not just exceptions, into null.
            null
        }
    }

    suspend fun smsNotificationAuthStatus(): BizEnvelope<SmsNotificationAuthStatusDto> {
        return smsNotificationApi.authStatus()
    }

    suspend fun allowSmsNotification(): SimpleBizResponse {
        return smsNotificationApi.allow()
    }

    suspend fun revokeSmsNotification(): SimpleBizResponse {
        return smsNotificationApi.revoke()
    }

    suspend fun industryRoleOptions(): IndustryRoleOptionsResponse = userApi.industryRoleOptions()

    suspend fun reportSmsNotificationOpened(body: SmsNotificationOpenedRequestDto): SimpleBizResponse {
        return smsNotificationApi.opened(body)
    }

    suspend fun setupHomepage(body: ShareHomepageSetupRequestDto): BizEnvelope<ShareHomepageSetupEntityDto> {
        return shareApi.setupHomepage(body)
    }

    /**
     * Fetches only the first page of 20 SELF profiles, so any profiles beyond 20 are not returned.
     */
    suspend fun selfVoiceprints(): BizEnvelope<VoiceprintListPageDto> {
        return voiceprintApi.listVoiceprints(
            profileType = SELF_VOICEPRINT_PROFILE_TYPE,
            pageNum = 1,
            pageSize = 20
        )
    }

    suspend fun enrollSelfVoiceprint(
        displayName: String,
        objectKey: String,
        profileId: String? = null
    ): BizEnvelope<VoiceprintEnrollResultDto> {
        // The profileId is trimmed and a blank one is sent as null: " p1 " becomes "p1" and "  "
        // becomes null. The displayName is sent without trimming, and every enrollment carries the
        // fixed SELF type and remark.
        return voiceprintApi.enrollVoiceprint(
            VoiceprintEnrollRequestDto(
                profileType = SELF_VOICEPRINT_PROFILE_TYPE,
                displayName = displayName,
                objectKey = objectKey,
                profileId = profileId?.trim()?.takeIf { it.isNotEmpty() },
                remark = SELF_VOICEPRINT_REMARK
            )
        )
    }

    suspend fun updateSelfVoiceprintDisplayName(displayName: String): BizEnvelope<VoiceprintProfileDto> {
        // A blank name becomes null, so " Ann " sends "Ann" and "   " sends a null displayName.
        val normalized = displayName.trim().takeIf { it.isNotEmpty() }
        return voiceprintApi.updateSelfVoiceprintProfile(
            VoiceprintUpdateRequestDto(displayName = normalized)
        )
    }

    /**
     * Only the enabled flag is set on the request, so this call and the display-name update each
     * fill a single field of the same request type.
     */
    suspend fun updateSelfVoiceprintEnabled(enabled: Boolean): BizEnvelope<VoiceprintProfileDto> {
        return voiceprintApi.updateSelfVoiceprintProfile(
            VoiceprintUpdateRequestDto(enabled = enabled)
        )
    }

    suspend fun deleteVoiceprint(profileId: String): BizEnvelope<Boolean> {
        return voiceprintApi.deleteVoiceprint(VoiceprintDeleteRequestDto(profileId = profileId))
    }

    /**
     * Runs on Dispatchers.IO and never throws. It returns up to 2 industry names first and up to 3
     * role names second, and shuffling with Random means repeated calls can pick different names.
     */
    suspend fun loadPlaceholderChips(): Pair<List<String>, List<String>> = withContext(Dispatchers.IO) {
        try {
            val r = industryRoleOptions()
            // Any response code other than "10000" gives two empty lists without reading the
            // entity.
            if (r.code != "10000") {
                return@withContext Pair(emptyList(), emptyList())
            }
            val industries = r.entity.orEmpty()
            // Names are trimmed, blanks dropped and duplicates removed before the shuffle. For
            // example, " A ", "A" and "" leave just ["A"], and take(2) then returns that single
            // name.
            val industryNames = industries
                .mapNotNull { it.industryName?.trim()?.takeIf(String::isNotEmpty) }
                .distinct()
                .shuffled(Random)
            // Roles from every industry are flattened into one list before distinct, so a role
            // shared by two industries counts once.
            val allRoleNames = industries
                .flatMap { item -> item.roles.orEmpty() }
                .mapNotNull { it.bizRoleName?.trim()?.takeIf(String::isNotEmpty) }
                .distinct()
                .shuffled(Random)
            // The take calls return fewer names when fewer exist, including none.
            Pair(
                industryNames.take(2),
                allRoleNames.take(3)
            )
        } catch (e: Throwable) {
            // Failures are logged under TAG and then replaced by empty lists, so the UI gets no
            // chips rather than an error.
            Log.e(TAG, "industryRoleOptions failed", e)
            Pair(emptyList(), emptyList())
        }
    }

    /**
     * 分步上传：presign → 直传 OSS，不经过 Bean 后端大文件流转。
     */
    suspend fun uploadAvatarImage(localFile: File, uploadFileName: String): Result<String> =
        withContext(Dispatchers.IO) {
            // Every error(...) below throws IllegalStateException, which runCatching turns into
            // Result.failure with that message. On success the result is the public URL of the
            // uploaded avatar.
            runCatching {
                val preBody = storageApi.ossPresign(
                    fileName = uploadFileName,
                    prefix = AVATAR_UPLOAD_PREFIX,
                    contentType = "image/jpeg"
                )
                // A business failure stops the upload before any file bytes are sent, and the
                // server's message is used when bizMessage yields one.
                if (!preBody.isBizSuccess()) {
                    error(preBody.bizMessage("presign failed"))
                }
                val pre = preBody.payload() ?: error("presign entity missing")
                // requireObjectKey = false lets the key be absent, because the avatar key can be
                // built from dir and the file name below.
                val miss = pre.missingRequiredFields(requireObjectKey = false)
                if (miss.isNotEmpty()) {
                    error("presign fields missing: ${miss.joinToString(",")}")
                }
                // The host is checked on its own, apart from the missing-field check, so a blank
                // host also fails.
                val host = pre.host?.trim().orEmpty()
                if (host.isEmpty()) error("host empty")
                // A blank objectKey falls back to dir plus the file name, joined with no
                // separator: dir "a/" and "x.jpg" give "a/x.jpg".
                val objectKey = pre.objectKey?.trim().orEmpty()
                    .ifEmpty { pre.dir?.trim().orEmpty() + uploadFileName }
                val mediaType = "image/jpeg".toMediaType()
                // The policy, OSSAccessKeyId, signature and key fields come from the presign
                // reply, and missing values are sent as empty strings. success_action_status "200"
                // asks the host to answer 200, which the check below expects.
                val multipart = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("name", uploadFileName)
                    .addFormDataPart("policy", pre.policy.orEmpty())
                    .addFormDataPart("OSSAccessKeyId", pre.accessId.orEmpty())
                    .addFormDataPart("success_action_status", "200")
                    .addFormDataPart("signature", pre.signature.orEmpty())
                    .addFormDataPart("key", objectKey)
                    .addFormDataPart(
                        "file",
                        uploadFileName,
                        localFile.asRequestBody(mediaType)
                    )
                    .build()
                val postUrl = if (host.startsWith("http")) host else "https://$host"
                // Only the last 24 characters of the object key are logged, next to the file name
                // and the byte count from localFile.length().
                OssRequestHeaders.logUpload(
                    "me_avatar_upload",
                    postUrl,
                    "fileName=$uploadFileName bytes=${localFile.length()} keyTail=${objectKey.takeLast(24)}"
                )
                // execute() blocks, which is why the method runs on Dispatchers.IO. use closes the
                // response even when the status check throws.
                ossHttpClient.newCall(Request.Builder().url(postUrl).post(multipart).build()).execute()
                    .use { resp ->
                        OssRequestHeaders.logUploadResponse(
                            "me_avatar_upload",
                            postUrl,
                            resp.code,
                            "fileName=$uploadFileName bytes=${localFile.length()}"
                        )
                        // Only 200 counts as success here, matching the success_action_status sent
                        // in the form.
                        if (resp.code != 200) {
                            error("OSS upload HTTP ${resp.code}")
                        }
                    }
                // A non-blank publicUrl wins. Otherwise the URL is built from postUrl, so it
                // carries the same scheme as the upload. A slash is added only when
                // needed, e.g. "h" and "k" give "h/k".
                pre.publicUrl?.trim()?.takeIf { it.isNotEmpty() }
                    ?: if (postUrl.endsWith("/")) postUrl + objectKey else "$postUrl/$objectKey"
            }
        }

    /**
     * Follows the same presign-then-POST flow as the avatar upload, with three differences: the
     * caller sets the content type, the presign reply must supply the object key, and success
     * returns that key instead of a URL.
     */
    suspend fun uploadVoiceprintAudio(localFile: File, uploadFileName: String, contentType: String): Result<String> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val preBody = storageApi.voiceprintAudioPresign(
                    fileName = uploadFileName,
                    contentType = contentType
                )
                if (!preBody.isBizSuccess()) {
                    error(preBody.bizMessage("voiceprint presign failed"))
                }
                val pre = preBody.payload() ?: error("voiceprint presign entity missing")
                // requireObjectKey = true, because no key is derived here and the returned value
                // is the key itself.
                val miss = pre.missingRequiredFields(requireObjectKey = true)
                if (miss.isNotEmpty()) {
                    error("voiceprint presign fields missing: ${miss.joinToString(",")}")
                }
                val host = pre.host?.trim().orEmpty()
                if (host.isEmpty()) error("voiceprint host empty")
                // The explicit empty check also rejects a key that is present but blank after
                // trimming.
                val objectKey = pre.objectKey?.trim().orEmpty()
                if (objectKey.isEmpty()) error("voiceprint objectKey empty")
                // toMediaType throws IllegalArgumentException for a malformed content type, and
                // runCatching turns that into a failure before any request is sent.
                val mediaType = contentType.toMediaType()
                // Unlike the avatar form, the key part comes before the policy, and a Content-Type
                // form field repeats the caller's content type next to the file part.
                val multipart = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("name", uploadFileName)
                    .addFormDataPart("key", objectKey)
                    .addFormDataPart("policy", pre.policy.orEmpty())
                    .addFormDataPart("OSSAccessKeyId", pre.accessId.orEmpty())
                    .addFormDataPart("success_action_status", "200")
                    .addFormDataPart("signature", pre.signature.orEmpty())
                    .addFormDataPart("Content-Type", contentType)
                    .addFormDataPart(
                        "file",
                        uploadFileName,
                        localFile.asRequestBody(mediaType)
                    )
                    .build()
                val postUrl = if (host.startsWith("http")) host else "https://$host"
                OssRequestHeaders.logUpload(
                    "me_voiceprint_upload",
                    postUrl,
                    "fileName=$uploadFileName bytes=${localFile.length()}"
                )
                ossHttpClient.newCall(Request.Builder().url(postUrl).post(multipart).build()).execute()
                    .use { resp ->
                        OssRequestHeaders.logUploadResponse(
                            "me_voiceprint_upload",
                            postUrl,
                            resp.code,
                            "fileName=$uploadFileName bytes=${localFile.length()}"
                        )
                        // Both 200 and 204 are accepted here, while the avatar upload accepts only
                        // 200.
                        if (resp.code != 200 && resp.code != 204) {
                            error("OSS upload HTTP ${resp.code}")
                        }
                    }
                // The object key, not a URL, is the success value. It is what enrollSelfVoiceprint
                // takes as objectKey.
                objectKey
            }
        }
    }

    /**
     * AVATAR_UPLOAD_PREFIX is passed to the avatar presign as its prefix. The SELF type is used by
     * both listing and enrollment, and the remark is attached to every self enrollment.
     */
    private companion object {
        const val TAG = "MeRepository"
        const val AVATAR_UPLOAD_PREFIX = "bean/avatar"
        const val SELF_VOICEPRINT_PROFILE_TYPE = "SELF"
        const val SELF_VOICEPRINT_REMARK = "我的声纹"
    }
}
