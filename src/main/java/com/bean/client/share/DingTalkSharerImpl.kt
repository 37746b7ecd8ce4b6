/*
 * Sends a web-page message to DingTalk through the DDShare SDK, creating the SDK API on each call
 * from the cached app key. share checks, in order, for a non-blank key, an installed DingTalk app
 * and API support, and returns a distinct DingTalkShareResult for each failure before any message
 * is built. It then trims and caps the text, wraps the URL, attaches a JPEG thumbnail from
 * compressThumbBytes and reports whether sendReq succeeded. The caller's bitmap is never recycled
 * here; only an intermediate scaled copy is.
 */
package com.bean.client.share

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.recording.navigation.DingTalkSharePayload
import com.bean.client.recording.navigation.DingTalkShareResult
import com.bean.client.recording.navigation.DingTalkSharer
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * 工作台端 [DingTalkSharer] 实现。
 *
 * appKey 来自 [ThirdPartySecureConfigRepository.cachedConfig]；为空时返回 [DingTalkShareResult.AppIdMissing]。
 */
class DingTalkSharerImpl(
    private val context: Context,
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
) : DingTalkSharer {

    override fun share(payload: DingTalkSharePayload): DingTalkShareResult {
        val appId = thirdPartySecureConfigRepository.cachedConfig()
            .dingTalk.appKey.trim()
        if (appId.isEmpty()) return DingTalkShareResult.AppIdMissing

        // The API is created and the app registered with the same trimmed key before the install
        // and support checks run.
        val api = DDShareApiFactory.createDDShareApi(context, appId, true)
        api.registerApp(appId)
        if (!api.isDDAppInstalled) return DingTalkShareResult.DingTalkNotInstalled
        if (!api.isDDSupportAPI) return DingTalkShareResult.Unsupported

        // Text is trimmed before it is cut, so the 512 and 1024 character caps apply to content
        // without surrounding whitespace.
        val title = payload.title.trim().take(MAX_TITLE_LENGTH)
        val content = payload.description.trim().take(MAX_CONTENT_LENGTH)
        // 以网页消息承载分享链接
        val webpage = DDWebpageMessage().apply { mUrl = payload.url }
        val mediaMessage = DDMediaMessage(webpage).apply {
            mTitle = title
            mContent = content
            mThumbData = compressThumbBytes(payload.thumbBitmap)
        }
        val req = SendMessageToDD.Req().apply {
            mMediaMessage = mediaMessage
            // The millisecond suffix gives requests sent in different milliseconds different
            // transaction ids.
            mTransaction = SHARE_TRANSACTION + "_" + System.currentTimeMillis()
        }
        // Only lengths and the thumbnail byte count are logged, not the URL or the text itself.
        Log.i(
            TAG,
            "event=dingtalk_share_send urlLen=${payload.url.length} titleLen=${title.length} " +
                "descLen=${content.length} thumbBytes=${mediaMessage.mThumbData?.size ?: 0}",
        )
        return if (api.sendReq(req)) DingTalkShareResult.Sent else DingTalkShareResult.SendFailed
    }

    /** 边长超过 150px 时先等比缩放，再以 JPEG 逐级降质压缩到 maxBytes 以内（最低质量不低于 20 以上一档）。 */
    private fun compressThumbBytes(source: Bitmap, maxBytes: Int = MAX_THUMB_BYTES): ByteArray {
        // Example: a 600x300 source gives ratio 150/600 = 0.25 and a 150x75 copy, while a 150x150
        // source is used unchanged.
        val resized: Bitmap = if (source.width <= THUMB_MAX_SIDE_PX && source.height <= THUMB_MAX_SIDE_PX) {
            source
        } else {
            val ratio = THUMB_MAX_SIDE_PX / max(source.width, source.height).toFloat()
            // coerceAtLeast(1) stops a thin image from collapsing to zero. For a 3000x10 source,
            // 10 * 0.05 = 0.5 truncates to 0 and becomes 1.
            val w = (source.width * ratio).toInt().coerceAtLeast(1)
            val h = (source.height * ratio).toInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(source, w, h, true)
        }
        try {
            val buffer = ByteArrayOutputStream()
            var quality = THUMB_INITIAL_QUALITY
            // Quality runs 85, 75, 65, 55, 45, 35, 25. If 25 is still too large, quality drops to
            // 15, the loop condition fails, and the quality-25 bytes are returned even though they
            // exceed maxBytes. The lowest quality actually tried is therefore 25.
            do {
                // reset discards the previous attempt, so each size check measures a single
                // encoding.
                buffer.reset()
                resized.compress(Bitmap.CompressFormat.JPEG, quality, buffer)
                if (buffer.size() <= maxBytes) break
                quality -= THUMB_QUALITY_STEP
            } while (quality > THUMB_MIN_QUALITY)
            return buffer.toByteArray()
        } finally {
            // Only the scaled copy made here is recycled; the source bitmap remains the caller's
            // to release.
            if (resized !== source) resized.recycle()
        }
    }

    private companion object {
        private const val TAG = "DingTalkSharer"
        private const val SHARE_TRANSACTION = "bean_dingtalk_share"
        private const val MAX_TITLE_LENGTH = 512
        private const val MAX_CONTENT_LENGTH = 1024
        /**
         * 32,768 bytes is 32 KiB, the target size for the encoded thumbnail.
         */
        private const val MAX_THUMB_BYTES = 32_768
        private const val THUMB_MAX_SIDE_PX = 150
        private const val THUMB_INITIAL_QUALITY = 85
        private const val THUMB_MIN_QUALITY = 20
        private const val THUMB_QUALITY_STEP = 10
    }
}
