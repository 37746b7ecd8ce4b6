/*
 * Shares a web link to WeChat friends or timeline through the WeChat OpenSDK. share refreshes
 * third-party config to get the AppId, then registers an API instance, checks that WeChat is
 * installed and supports the timeline scene, builds a webpage message with capped text and a JPEG
 * thumbnail, and sends it. Thumbnails come from appIconThumbBytes, which hands each bitmap to
 * compressThumbBytes; bitmaps created along the way are recycled there.
 */
package com.bean.client.share

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.recording.navigation.RecordingShareThumbFactory
import com.bean.client.recording.navigation.WeChatShareResult
import com.bean.client.recording.navigation.WeChatShareScene
import com.bean.client.recording.navigation.WeChatTimelineSharePayload
import com.bean.client.recording.navigation.WeChatTimelineSharer
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

/**
 * 使用开放平台 AppId 调用微信 OpenSDK：[SendMessageToWX.Req]，好友或朋友圈由 [WeChatTimelineSharePayload.scene] 决定。
 */
class WeChatTimelineSharerImpl(
    private val context: Context,
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository
) : WeChatTimelineSharer {

    override suspend fun share(payload: WeChatTimelineSharePayload): WeChatShareResult {
        val wechat = thirdPartySecureConfigRepository.refresh().weChat
        val appId = wechat.appId.trim()
        // A blank AppId after trimming or an explicit false flag returns AppIdMissing before any
        // SDK call is made.
        if (appId.isEmpty() || wechat.openPlatformEnabled == false) {
            return WeChatShareResult.AppIdMissing
        }
        val api = WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
        // Registration happens on every share, before the install check and sendReq.
        api.registerApp(appId)
        if (!api.isWXAppInstalled) {
            return WeChatShareResult.WeChatNotInstalled
        }
        // Only timeline shares need the version check; friend shares skip it.
        if (payload.scene == WeChatShareScene.Timeline &&
            api.wxAppSupportAPI < TIMELINE_SHARE_MIN_SDK_INT
        ) {
            return WeChatShareResult.Unsupported
        }

        val webpage = WXWebpageObject().apply {
            webpageUrl = payload.url
        }
        // Text is trimmed and then capped, so a 600-character title sends only its first 512
        // characters.
        val title = payload.title.trim().take(512)
        val desc = payload.description.trim().take(1024)
        val thumbBytes = appIconThumbBytes(payload.thumbBitmap)
        val message = WXMediaMessage(webpage).apply {
            this.title = title
            description = desc
            thumbData = thumbBytes
        }
        val req = SendMessageToWX.Req().apply {
            // The millisecond timestamp gives each request its own transaction id.
            transaction = "bean_share_${System.currentTimeMillis()}"
            this.message = message
            scene = payload.scene.toSdkScene()
        }
        Log.i(
            TAG,
            "event=wechat_share_send scene=${payload.scene} urlLen=${payload.url.length} titleLen=${title.length} descLen=${desc.length} thumbBytes=${message.thumbData?.size ?: 0}"
        )
        // The result maps only the boolean returned by sendReq.
        return if (api.sendReq(req)) WeChatShareResult.Sent else WeChatShareResult.SendFailed
    }

    private fun WeChatShareScene.toSdkScene(): Int =
        when (this) {
            WeChatShareScene.Friend -> SendMessageToWX.Req.WXSceneSession
            WeChatShareScene.Timeline -> SendMessageToWX.Req.WXSceneTimeline
        }

    /** 分享卡片缩略图：优先使用 [RecordingShareThumbFactory] 生成的 App 图标，失败时使用 fallback。 */
    private fun appIconThumbBytes(fallback: Bitmap): ByteArray {
        // If the factory throws or returns null, the payload bitmap is compressed instead and is
        // not recycled here.
        val sourceBitmap = runCatching { RecordingShareThumbFactory.build(context) }
            .getOrNull() ?: return compressThumbBytes(fallback)
        return try {
            compressThumbBytes(sourceBitmap)
        } finally {
            // The finally block recycles the generated icon even when compression throws.
            sourceBitmap.recycle()
        }
    }

    /**
     * 尽量使缩略图 ≤ maxBytes（微信限制 32KB）。
     * 先缩放到 150px 以内，再逐步降低 JPEG 质量。
     */
    private fun compressThumbBytes(source: Bitmap, maxBytes: Int = 32_768): ByteArray {
        // The longer side is scaled to 150px and the aspect ratio is kept, so 300x200 gives ratio
        // 0.5 and 150x100. coerceAtLeast(1) stops a thin image such as 1000x3 from getting a zero
        // height.
        var scaled = if (source.width > 150 || source.height > 150) {
            val ratio = 150f / maxOf(source.width, source.height)
            Bitmap.createScaledBitmap(
                source,
                (source.width * ratio).toInt().coerceAtLeast(1),
                (source.height * ratio).toInt().coerceAtLeast(1),
                true
            )
        } else {
            source
        }
        try {
            var quality = 85
            val buffer = ByteArrayOutputStream()
            // Quality drops by 10 from 85 to 25. If the output at 25 is still over maxBytes, the
            // loop ends at 15 and returns those quality-25 bytes anyway.
            do {
                // The reset means each size check measures only the current attempt.
                buffer.reset()
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, buffer)
                if (buffer.size() <= maxBytes) break
                quality -= 10
            } while (quality > 20)
            return buffer.toByteArray()
        } finally {
            // Only the scaled copy is recycled; the source stays with the caller.
            if (scaled !== source) scaled.recycle()
        }
    }

    companion object {
        private const val TAG = "WeChatTimelineSharer"

        /** 朋友圈分享所需的最低微信 SDK 版本。 */
        private const val TIMELINE_SHARE_MIN_SDK_INT = 553779201
    }
}
