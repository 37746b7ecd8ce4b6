/*
 * Shows a file preview image, preferring bytes fetched on the IO dispatcher and decoded locally,
 * and falling back to a Coil load with auth headers. The seq argument is compared with
 * previewLoadSeq after the fetch, so only the most recent load may touch the view. Either path
 * sizes the preview to the image, then may show the share guide prompt.
 */
package com.bean.client.files.ui

import android.graphics.BitmapFactory
import android.util.Log
import coil.load
import coil.request.ImageRequest
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.files.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FileDetailActivity.loadImagePreviewWithAuth(seq: Long, url: String) {
    val bytes = withContext(Dispatchers.IO) { fetchPreviewBytes(url) }
    // A newer preview load has started; drop this result.
    if (seq != previewLoadSeq) return
    // A null from fetchPreviewBytes skips decoding, and decodeByteArray returns null for
    // undecodable data, so both cases use the fallback.
    val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    if (bitmap != null) {
        binding.imagePreview.setImageBitmap(bitmap)
        updatePreviewImageHeight(binding.imagePreview, bitmap.width, bitmap.height)
        Log.i(
            "FileDetailActivity",
            "event=preview_image_loaded mode=bytes size=${bytes!!.size} url=${url.take(80)}"
        )
        maybeShowShareGuidePrompt()
    } else {
        Log.w(
            "FileDetailActivity",
            "event=preview_image_bytes_failed fallback=coil url=${url.take(80)}"
        )
        // Fall back to letting Coil fetch the image with the auth headers.
        binding.imagePreview.load(url) {
            headers(
                OssRequestHeaders.coilHeadersForUrl(
                    this@loadImagePreviewWithAuth,
                    url,
                    "file_detail_image_preview_fallback",
                )
            )
            crossfade(true)
            placeholder(R.drawable.ic_files_image_placeholder)
            error(R.drawable.ic_files_image_placeholder)
            // Sizing and the prompt run only when Coil succeeds; on error only the placeholder
            // drawable is shown.
            listener(onSuccess = { _: ImageRequest, result ->
                updatePreviewImageHeight(binding.imagePreview, result.drawable)
                maybeShowShareGuidePrompt()
            })
        }
    }
}
