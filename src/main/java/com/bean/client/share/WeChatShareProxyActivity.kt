/*
 * Relays a WeChat share request that arrives as intent extras (link, title, description, scene and
 * a thumbnail URI), then shows a toast with the outcome and finishes. onCreate validates the
 * extras and decodes the thumbnail, then launches one coroutine that tries the injected
 * WeChatTimelineSharer first. Only when that reports AppIdMissing does it fall back to a plain
 * ACTION_SEND intent aimed at the com.tencent.mm package. The fallback can switch a Timeline share
 * to Friend, and it records that in fellBackToFriend so the success toast names the scene that was
 * actually used.
 */
package com.bean.client.share

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bean.client.recording.R
import com.bean.client.recording.navigation.WeChatShareResult
import com.bean.client.recording.navigation.WeChatShareScene
import com.bean.client.recording.navigation.WeChatTimelineSharePayload
import com.bean.client.recording.navigation.WeChatTimelineSharer
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class WeChatShareProxyActivity : Hilt_WeChatShareProxyActivity() {

    /**
     * Hilt fills this field during super.onCreate, so it is usable from the line after that call
     * onward.
     */
    @Inject
    lateinit var weChatSharer: WeChatTimelineSharer

    /**
     * Set only after a failed Timeline system share has successfully started the Friend intent
     * instead; it is read solely to pick the success message.
     */
    private var fellBackToFriend = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The URL is trimmed, so a whitespace-only extra counts as missing and the activity closes
        // without any toast.
        val shareUrl = intent.getStringExtra("wechat_share_url")?.trim().orEmpty()
        if (shareUrl.isEmpty()) {
            Log.w(TAG, "event=wechat_proxy_missing_url")
            finish()
            return
        }
        val title = intent.getStringExtra("wechat_share_title").orEmpty()
        val description = intent.getStringExtra("wechat_share_description").orEmpty()
        // Enum valueOf is case-sensitive: "Timeline" selects Timeline, while "timeline", an
        // unknown name or an absent extra all fall back to Friend.
        val scene = intent.getStringExtra("wechat_share_scene")
            ?.let { name -> runCatching { WeChatShareScene.valueOf(name) }.getOrNull() }
            ?: WeChatShareScene.Friend
        val thumbUri = readThumbUri()
        // A missing URI, a null stream or a decode failure all yield null here.
        val thumbBitmap = thumbUri?.let { uri ->
            runCatching {
                contentResolver.openInputStream(uri)?.use { input ->
                    BitmapFactory.decodeStream(input)
                }
            }.getOrNull()
        }
        // The thumbnail is required even though the system-share fallback never sends it.
        if (thumbBitmap == null) {
            Log.w(TAG, "event=wechat_proxy_missing_thumb")
            BeanToast.makeText(this, R.string.recording_detail_wechat_share_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // The coroutine is bound to the activity lifecycle; the finally block still runs if it is
        // cancelled or share throws.
        lifecycleScope.launch {
            try {
                val requestResult = weChatSharer.share(
                    WeChatTimelineSharePayload(
                        url = shareUrl,
                        title = title,
                        description = description,
                        thumbBitmap = thumbBitmap,
                        scene = scene,
                    ),
                )
                // Any result other than AppIdMissing is used as-is.
                val result = if (requestResult == WeChatShareResult.AppIdMissing) {
                    openWeChatSystemShare(
                        url = shareUrl,
                        title = title,
                        description = description,
                        scene = scene,
                    )
                } else {
                    requestResult
                }
                val messageRes: Int = when (result) {
                    // A Timeline request that fell back to Friend reports the friend message, not
                    // the timeline one.
                    WeChatShareResult.Sent -> when (if (fellBackToFriend) WeChatShareScene.Friend else scene) {
                        WeChatShareScene.Friend -> R.string.recording_detail_share_sent_friend
                        WeChatShareScene.Timeline -> R.string.recording_detail_share_sent_timeline
                    }

                    WeChatShareResult.AppIdMissing -> R.string.recording_detail_wechat_app_id_missing
                    WeChatShareResult.WeChatNotInstalled -> R.string.recording_detail_wechat_not_installed
                    WeChatShareResult.Unsupported -> R.string.recording_detail_wechat_unsupported
                    WeChatShareResult.SendFailed -> R.string.recording_detail_wechat_share_failed
                }
                BeanToast.makeText(this@WeChatShareProxyActivity, messageRes, Toast.LENGTH_SHORT).show()
            } finally {
                // The bitmap is not touched after share returns, so it is freed here before the
                // proxy closes.
                thumbBitmap.recycle()
                finish()
            }
        }
    }

    /**
     * Returns WeChatNotInstalled, Sent or SendFailed. Sent only means an activity was started, not
     * that the user finished sharing.
     */
    private fun openWeChatSystemShare(
        url: String,
        title: String,
        description: String,
        scene: WeChatShareScene,
    ): WeChatShareResult {
        if (!isWeChatInstalled()) {
            return WeChatShareResult.WeChatNotInstalled
        }
        // With a description of "  Nice " and url U, the text becomes "Nice\nU"; a blank
        // description leaves just U.
        val sendText = buildString {
            val desc = description.trim().takeIf { it.isNotEmpty() }
            if (desc != null) {
                append(desc)
                append('\n')
            }
            append(url)
        }
        val primaryIntent = weChatSystemShareIntent(title, sendText, scene)
        // runCatching absorbs startActivity failures such as ActivityNotFoundException when the
        // target class is not exported or absent.
        val sent = runCatching {
            startActivity(primaryIntent)
            true
        }.getOrElse { cause ->
            Log.w(
                TAG,
                "event=wechat_system_share_primary_failed scene=$scene " +
                    "reason=${cause.javaClass.simpleName}",
            )
            // A failed timeline share falls back to the friend share target.
            if (scene == WeChatShareScene.Timeline) {
                // The flag is set only if this second startActivity does not throw.
                runCatching {
                    startActivity(weChatSystemShareIntent(title, sendText, WeChatShareScene.Friend))
                    fellBackToFriend = true
                    true
                }.getOrDefault(false)
            } else {
                false
            }
        }
        return if (sent) WeChatShareResult.Sent else WeChatShareResult.SendFailed
    }

    private fun weChatSystemShareIntent(
        title: String,
        sendText: String,
        scene: WeChatShareScene,
    ): Intent {
        // The title goes into both SUBJECT and TITLE so that whichever extra the receiver reads is
        // filled.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TITLE, title)
            putExtra(Intent.EXTRA_TEXT, sendText)
        }
        // Friend restricts the intent to the package and lets the system resolve the activity;
        // Timeline names one explicit activity class.
        when (scene) {
            WeChatShareScene.Friend -> intent.setPackage("com.tencent.mm")
            WeChatShareScene.Timeline ->
                intent.setClassName("com.tencent.mm", WECHAT_TIMELINE_SHARE_CLASS)
        }
        return intent
    }

    /**
     * getPackageInfo throws when the package cannot be found, which runCatching turns into false.
     */
    private fun isWeChatInstalled(): Boolean =
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    "com.tencent.mm",
                    PackageManager.PackageInfoFlags.of(0L),
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo("com.tencent.mm", 0)
            }
        }.isSuccess

    /**
     * Returns null when the extra is absent; API 33 and later use the typed overload.
     */
    private fun readThumbUri(): Uri? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("wechat_share_thumb_uri", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Uri>("wechat_share_thumb_uri")
        }

    companion object {
        private const val TAG = "WeChatShareProxy"
        private const val WECHAT_TIMELINE_SHARE_CLASS =
            "com.tencent.mm.ui.tools.ShareToTimeLineUI"
    }
}
