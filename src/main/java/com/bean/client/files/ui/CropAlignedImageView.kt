/*
 * Shows an image cropped to fill the view, either centred by the platform CENTER_CROP scale type
 * or pinned to the top through a custom matrix. Every drawable, bitmap, resource or size change
 * reruns applyCropMatrix, because the top matrix depends on both the image's intrinsic size and
 * the padded view size. Setting cropAlignment to a new value also reruns it.
 */
package com.bean.client.files.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max

class CropAlignedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    enum class CropAlignment {
        Center,
        Top,
    }

    var cropAlignment: CropAlignment = CropAlignment.Center
        set(value) {
            if (field == value) {
                return
            }
            field = value
            applyCropMatrix()
        }

    private val topCropMatrix = Matrix()

    // Stays false while the superclass constructor runs, before fields are initialized.
    private var cropReady = true

    init {
        scaleType = ScaleType.CENTER_CROP
        applyCropMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        applyCropMatrix()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        applyCropMatrix()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        applyCropMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyCropMatrix()
    }

    private fun applyCropMatrix() {
        // This check also keeps early image setter calls from touching topCropMatrix, which is
        // still null during superclass construction.
        if (!cropReady) {
            return
        }
        // Centre alignment hands cropping back to CENTER_CROP, which also undoes a MATRIX scale
        // type left by Top alignment.
        if (cropAlignment == CropAlignment.Center) {
            if (scaleType != ScaleType.CENTER_CROP) {
                scaleType = ScaleType.CENTER_CROP
            }
            return
        }
        val drawable = drawable ?: return
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        // Drawables without an intrinsic size, such as plain colours, leave the current scale type
        // unchanged.
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return
        }
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        if (viewWidth <= 0 || viewHeight <= 0) {
            return
        }
        // The larger ratio makes the image cover both axes. For a 100x100 view and a 200x50
        // drawable, scale is 2, the image becomes 400x100, x offset is -150 and y is 0, so the
        // middle 100 columns show.
        val scale = max(
            viewWidth.toFloat() / drawableWidth.toFloat(),
            viewHeight.toFloat() / drawableHeight.toFloat(),
        )
        topCropMatrix.reset()
        topCropMatrix.setScale(scale, scale)
        topCropMatrix.postTranslate(
            paddingLeft + ((viewWidth - drawableWidth.toFloat() * scale) * 0.5f),
            paddingTop + 0f,
        )
        if (scaleType != ScaleType.MATRIX) {
            scaleType = ScaleType.MATRIX
        }
        imageMatrix = topCropMatrix
    }
}
