package com.bean.client.files.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.deliverables.DeliverablesMapper
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

@AndroidEntryPoint
class FileDetailActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFileDetailBinding
    private var exploreMode = false
    private var previewLoadSeq = 0L
    private var fallbackTitle = ""
    private var fallbackDateTime = ""
    private var fallbackSize = ""

    private fun updatePreviewImageHeight(imageView: ImageView, sourceWidth: Int, sourceHeight: Int) {
        // Non-positive sizes leave the current height untouched, which also avoids dividing by
        // zero.
        if (sourceWidth <= 0 || sourceHeight <= 0) return
        // Height follows the source aspect ratio, with a floor of dp(196). For example, a width of
        // 1000 and a 800x400 source give 500.
        val applyHeight = {
            val targetWidth = imageView.width.takeIf { it > 0 }
                ?: binding.successPreviewCard.width.takeIf { it > 0 }
                ?: resources.displayMetrics.widthPixels - dp(28)
            val imageHeight = (targetWidth * sourceHeight.toFloat() / sourceWidth.toFloat())
                .toInt()
                .coerceAtLeast(dp(196))
            imageView.layoutParams = imageView.layoutParams.apply { height = imageHeight }
        }
        // A width from either view is enough, because applyHeight falls back from the image to the
        // card width.
        if (imageView.width > 0 || binding.successPreviewCard.width > 0) {
            applyHeight()
        } else if (imageView.isLaidOut && !imageView.isLayoutRequested) {
            applyHeight()
        } else {
            imageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the height is applied once, on the first layout, and not on
                    // every later layout pass.
                    v.removeOnLayoutChangeListener(this)
                    applyHeight()
                }
            })
        }
    }

    private fun showTextInPreviewContainer(text: String) {
        binding.webPreviewContainer.visibility = View.GONE
        binding.webPreview.visibility = View.GONE
        binding.imagePreview.visibility = View.GONE
        binding.multiImagePreview.visibility = View.GONE
        binding.textContainer.visibility = View.VISIBLE
        clearFullscreenPreviewTargets()
        binding.body.text = text
    }

    private fun showPreviewUnavailable(
        errorCode: String,
        message: String = getString(R.string.file_detail_preview_missing)
    ) {
        // Bumping the counter here also cancels any in-flight image load, so a late bitmap cannot
        // replace this message.
        previewLoadSeq++
        trackDeliverableOpenFailed(errorCode, message)
        showTextInPreviewContainer(message)
    }

    /**
     * Loads the preview image bytes with auth headers; results of superseded loads are dropped.
     */
    private fun loadImagePreviewWithAuth(url: String) {
        // Every new load takes a fresh number; any callback that sees a different current value
        // belongs to a superseded load and is dropped.
        val seq = ++previewLoadSeq
        binding.imagePreview.setImageResource(R.drawable.ic_files_image_placeholder)
        lifecycleScope.launch {
            val bytes = withContext(Dispatchers.IO) { fetchPreviewBytes(url) }
            if (seq != previewLoadSeq) return@launch
            if (bytes == null || bytes.isEmpty()) {
                showPreviewUnavailable("preview_image_empty")
                return@launch
            }
            Glide.with(this@FileDetailActivity)
                .asBitmap()
                .load(bytes)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        // Glide can deliver after a newer load or an unavailable-preview message
                        // has started, so the number is checked again here.
                        if (seq != previewLoadSeq) return
                        binding.imagePreview.setImageBitmap(resource)
                        updatePreviewImageHeight(binding.imagePreview, resource.width, resource.height)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (seq != previewLoadSeq) return
                        showPreviewUnavailable("preview_image_load_failed")
                    }
                })
        }
    }

    private fun fetchPreviewBytes(url: String): ByteArray? {
        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "image/*,*/*")
        // These headers are set before Authorization, and header() replaces any earlier value with
        // the same name, so the bearer token wins.
        OssRequestHeaders.forUrl(
            this,
            url,
            "file_detail_preview_bytes"
        ).forEach { (name, value) ->
            request.header(name, value)
        }
        // A null or blank token sends no Authorization header at all.
        AuthTokenHolder.get()?.trim()?.takeIf { it.isNotEmpty() }?.let {
            request.header("Authorization", "Bearer $it")
        }
        // Network and IO failures are logged and become null, which the caller reports as
        // "preview_image_empty".
        return runCatching {
            getPreviewHttpClient().newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) {
                    // Only the first 80 characters of the URL are logged.
                    Log.w("FileDetailActivity", "event=preview_image_response_failed code=${response.code} url=${url.take(80)}")
                    // A non-2xx response yields null, so an error body is never decoded as an
                    // image.
                    return@use null
                }
                response.body?.bytes()
            }
        }.onFailure { error ->
            Log.w("FileDetailActivity", "event=preview_image_request_failed message=${error.message ?: ""} url=${url.take(80)}", error)
        }.getOrNull()
    }

    private fun renderSuccessHeader(entity: ArtifactDetailEntityDto) {
        binding.successTitle.text = entity.title?.trim()?.ifEmpty { null }
            ?: fallbackTitle.ifEmpty { getString(R.string.file_detail_title) }
        binding.successTime.text = entity.time?.trim()?.ifEmpty { null }
            ?.let { DeliverablesMapper.formatDateTime(it) }
            ?: fallbackDateTime
        // Unlike the title, a non-empty fallback size wins over the entity's own size fields.
        val sizeText = fallbackSize.ifEmpty {
            entity.fileSizeText?.trim()?.ifEmpty { null }
                ?: formatSizeBytes(entity.sizeBytes)
        }
        val sourceLabel = detailSourceLabel(entity)
        // Blank parts are dropped so the footer has no stray leading or trailing space.
        val footerText = listOf(sourceLabel, sizeText)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        binding.successSize.text = footerText
        // The row stays visible if either the footer or the time has text, and is always hidden in
        // explore mode.
        binding.successMetaRow.visibility = if (
            !exploreMode && (footerText.isNotEmpty() || binding.successTime.text.isNotBlank())
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.successSize.visibility = if (!exploreMode && footerText.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.successTime.visibility = if (exploreMode) View.GONE else View.VISIBLE
        renderExploreTags()
    }


    private fun configureSuccessActions() {
        // Explore mode uses its own action set, and the return skips the default layout.
        if (exploreMode) {
            configureExploreActions()
            return
        }
        configureDefaultBottomActionSizing()
        binding.detailActionPill.visibility = View.VISIBLE
        binding.favoriteButton.visibility = View.GONE
        binding.successShareButton.visibility = View.VISIBLE
        binding.editTitleButton.visibility = View.VISIBLE
        binding.moreButton.visibility = View.VISIBLE
        binding.retryButton.visibility = View.VISIBLE
        binding.shareButton.visibility = View.VISIBLE
        binding.actionButtonGap.visibility = View.VISIBLE
        binding.openButton.visibility = View.GONE
        val downloadLabel = getString(R.string.file_detail_download)
        configureOpenButtonContent(
            text = downloadLabel,
            textColor = 0xFF000000.toInt(),
            iconResId = null,
            includeFontPadding = true
        )
        binding.openButton.setOnClickListener {
            downloadCurrentArtifact()
        }
    }

}
