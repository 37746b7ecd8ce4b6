/*
 * Scales the drawable to cover the padded content area, centers it horizontally, pins it to the
 * top and lifts it by a fraction of the viewport height, capped by the vertical overflow. Every
 * image setter, size change and offset change rebuilds one shared matrix. The matrix is only
 * rebuilt when there is a drawable with positive intrinsic size and a content area larger than the
 * padding; otherwise the previous matrix stays.
 */
package com.bean.client.home.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 首页首屏顶部封面图专用视图：
 * - 将 ScaleType 强制到 MATRIX
 * - 按首屏封面容器尺寸计算缩放矩阵，铺满容器并水平居中
 */
class HomeTopCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Reused for every recomputation and reset each time, so no transform carries over.
     */
    private val cropMatrix = Matrix()

    /**
     * 按视口高度的比例上移图片，偏移不超过裁切余量，负值按 0 处理。
     */
    var cropOffsetViewportFraction: Float = 0f
        set(value) {
            // Only the lower bound is applied here; the upper bound depends on image and view size
            // and is applied in applyTopCropMatrix.
            field = value.coerceAtLeast(0f)
            applyTopCropMatrix()
        }

    init {
        // 初始即使用矩阵缩放，由 applyTopCropMatrix 控制图片位置。
        scaleType = ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        applyTopCropMatrix()
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        super.setImageBitmap(bitmap)
        applyTopCropMatrix()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        applyTopCropMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyTopCropMatrix()
    }

    private fun applyTopCropMatrix() {
        // With no drawable the matrix becomes identity.
        val image = drawable ?: run {
            cropMatrix.reset()
            imageMatrix = cropMatrix
            return
        }

        val intrinsicWidth = image.intrinsicWidth
        val intrinsicHeight = image.intrinsicHeight
        // Returning here, and at the size check below, leaves the previous matrix in place until
        // onSizeChanged or a new image calls again.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return
        }

        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        if (viewWidth <= 0 || viewHeight <= 0) {
            return
        }

        val viewportWidth = viewWidth.toFloat()
        val imageWidth = intrinsicWidth.toFloat()
        val viewportHeight = viewHeight.toFloat()
        val imageHeight = intrinsicHeight.toFloat()
        // The larger ratio covers both axes, e.g. view 1080x600, image 1000x1000: scale 1.08,
        // scaled height 1080, maxOffsetY 480; fraction 0.5 gives translateY -300, fraction 1 gives
        // -600 capped to -480.
        val scale = maxOf(viewportWidth / imageWidth, viewportHeight / imageHeight)
        val scaledHeight = imageHeight * scale
        val maxOffsetY = (scaledHeight - viewportHeight).coerceAtLeast(0f)
        val translateY = -(viewportHeight * cropOffsetViewportFraction).coerceAtMost(maxOffsetY)

        cropMatrix.reset()
        cropMatrix.setScale(scale, scale)

        // 水平方向始终按视口居中，只有垂直方向允许在既有裁切余量内显式后移原图。
        val translateX = (viewportWidth - imageWidth * scale) * 0.5f
        cropMatrix.postTranslate(
            translateX + paddingLeft,
            translateY + paddingTop,
        )

        // imageMatrix only takes effect in MATRIX mode, so a scaleType changed from outside is
        // forced back.
        if (scaleType != ScaleType.MATRIX) {
            scaleType = ScaleType.MATRIX
        }
        imageMatrix = cropMatrix
    }
}
