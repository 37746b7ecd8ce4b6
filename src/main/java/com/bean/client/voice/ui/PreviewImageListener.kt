/*
 * Passes each successful load's drawable, with the view and its preview width, to
 * updatePreviewAspectRatio.
 */
package com.bean.client.voice.ui

import android.widget.ImageView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

internal class PreviewImageListener(
    private val view: ImageView,
    private val previewWidthPx: Int,
) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        updatePreviewAspectRatio(view, previewWidthPx, result.drawable)
    }

    /**
     * Cancelled, failed and started requests do nothing here, so the view's current size stays as
     * it is.
     */
    override fun onCancel(request: ImageRequest) {}

    override fun onError(request: ImageRequest, result: ErrorResult) {}

    override fun onStart(request: ImageRequest) {}
}
