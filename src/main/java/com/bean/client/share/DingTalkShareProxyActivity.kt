/*
 * Reads a share link, title, description and thumbnail Uri from the launching Intent, decodes the
 * thumbnail into a bitmap, and hands them as one payload to a DingTalkSharerImpl built for this
 * launch. Each DingTalkShareResult is shown to the user as a short toast. A blank URL, or a
 * thumbnail that is absent or fails to decode, ends the activity before any share is tried.
 * Otherwise the bitmap is recycled and the activity finishes in a finally block, whether share
 * returns or throws.
 */
package com.bean.client.share

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.recording.R
import com.bean.client.recording.navigation.DingTalkSharePayload
import com.bean.client.recording.navigation.DingTalkShareResult
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 中转分享 Activity。
 *
 * 从 Intent 读取链接、标题、描述与缩略图 Uri，自身完成钉钉分享后 finish()。
 */
@AndroidEntryPoint
class DingTalkShareProxyActivity : com.bean.client.share.Hilt_DingTalkShareProxyActivity() {

    @Inject
    lateinit var thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A URL that is missing or only whitespace counts as empty, and the sharer receives the
        // trimmed value.
        val url = intent.getStringExtra("dingtalk_share_url")?.trim().orEmpty()
        if (url.isEmpty()) {
            Log.w(TAG, "event=dingtalk_proxy_missing_url")
            finish()
            return
        }
        val title = intent.getStringExtra("dingtalk_share_title").orEmpty()
        val description = intent.getStringExtra("dingtalk_share_description").orEmpty()

        val thumbUri = readThumbUri()
        // runCatching turns decoding errors, including an unreadable content Uri, into null;
        // openInputStream returning null also yields null, so every failure reaches the check
        // below.
        val thumbBitmap = thumbUri?.let { uri ->
            runCatching {
                contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
        }
        // The thumbnail is required: without it the user gets the generic share-failed toast and
        // no share is attempted.
        if (thumbBitmap == null) {
            Log.w(TAG, "event=dingtalk_proxy_missing_thumb")
            BeanToast.makeText(this, R.string.recording_detail_dingtalk_share_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        try {
            val payload = DingTalkSharePayload(
                url = url,
                title = title,
                description = description,
                thumbBitmap = thumbBitmap,
            )
            // A new sharer is built on every launch, with this activity as its context and the
            // injected repository supplying the app key.
            val sharer = DingTalkSharerImpl(
                context = this,
                thirdPartySecureConfigRepository = thirdPartySecureConfigRepository,
            )
            when (sharer.share(payload)) {
                DingTalkShareResult.Sent ->
                    BeanToast.makeText(this, R.string.recording_detail_share_sent_dingtalk, Toast.LENGTH_SHORT).show()
                DingTalkShareResult.AppIdMissing ->
                    BeanToast.makeText(this, R.string.recording_detail_dingtalk_app_id_missing, Toast.LENGTH_SHORT).show()
                DingTalkShareResult.DingTalkNotInstalled ->
                    BeanToast.makeText(this, R.string.recording_detail_dingtalk_not_installed, Toast.LENGTH_SHORT).show()
                DingTalkShareResult.Unsupported ->
                    BeanToast.makeText(this, R.string.recording_detail_dingtalk_unsupported, Toast.LENGTH_SHORT).show()
                DingTalkShareResult.SendFailed ->
                    BeanToast.makeText(this, R.string.recording_detail_dingtalk_share_failed, Toast.LENGTH_SHORT).show()
            }
        } finally {
            // The bitmap is recycled only after share has returned, and share compresses it into
            // bytes before it returns. This block also runs if share throws.
            thumbBitmap.recycle()
            finish()
        }
    }

    /**
     * On API 33 and later the typed getParcelableExtra overload is used; older versions use the
     * deprecated untyped overload, which is why the warning is suppressed.
     */
    @Suppress("DEPRECATION")
    private fun readThumbUri(): Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableExtra(
            "dingtalk_share_thumb_uri",
            Uri::class.java,
        )
    } else {
        intent.getParcelableExtra("dingtalk_share_thumb_uri")
    }

    private companion object {
        private const val TAG = "DingTalkShareProxy"
    }
}
