/*
 * Paints a blurred snapshot of the views behind its owner as the owner's background, clipped to a
 * rounded rectangle or oval, then layers an overlay colour, optional liquid-glass gradients and
 * highlights, and a stroke. The owner's attach and detach events add or remove a pre-draw listener
 * on its view tree, and every pre-draw runs refreshBackdropIfNeeded. That method decides from
 * geometry, the refreshPending flag and a minimum interval whether refreshBackdrop should redraw
 * the backdrop root into a scaled bitmap and blur it. The snapshot bitmap, the last recorded
 * geometry and the flags are shared by these paths, and dispose must be called to drop the
 * listeners and recycle the bitmap.
 */
package com.bean.client.shell.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.roundToInt

internal class FrostedGlassBackgroundDrawable(
  owner: View,
  private val config: FrostedGlassConfig
) : Drawable(), ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
  /**
   * Held weakly, so this drawable does not by itself keep the owner reachable; every use checks
   * for a cleared reference.
   */
  private val ownerRef = WeakReference(owner)

  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = config.overlayColor
    style = Paint.Style.FILL
  }
  private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = config.strokeColor
    style = Paint.Style.STROKE
    strokeWidth = config.strokeWidthPx
  }
  private val liquidPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
  }
  private val liquidEdgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
  }
  private val liquidSheenPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeCap = Paint.Cap.ROUND
  }
  private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
  private val path = Path()
  private val rect = RectF()
  private val effectRect = RectF()
  private val rootLocation = IntArray(2)
  private val ownerLocation = IntArray(2)

  private var attachedTreeObserver: ViewTreeObserver? = null
  private var blurredBackdrop: Bitmap? = null
  /**
   * True only while refreshBackdrop draws the root into the snapshot, so refreshBackdropIfNeeded
   * returns at once if it is reached during a capture.
   */
  private var capturing = false
  private var lastOwnerWidth = 0
  private var lastOwnerHeight = 0
  /**
   * Int.MIN_VALUE marks that no position has been recorded; discardBackdrop compares against these
   * same values to tell whether anything was cached.
   */
  private var lastOwnerX = Int.MIN_VALUE
  private var lastOwnerY = Int.MIN_VALUE
  private var lastUpdatedAt = 0L
  /**
   * Forces the next pre-draw to capture, bypassing both the unchanged-geometry check and the
   * minimum refresh interval.
   */
  private var refreshPending = false

  init {
    owner.addOnAttachStateChangeListener(this)
    if (owner.isAttachedToWindow) attachPreDraw(owner)
  }

  override fun draw(canvas: Canvas) {
    rect.set(bounds)
    if (rect.isEmpty) return

    path.reset()
    when (config.shape) {
      FrostedGlassShape.RoundedRect -> {
        path.addRoundRect(rect, config.cornerRadiusPx, config.cornerRadiusPx, Path.Direction.CW)
      }
      FrostedGlassShape.Oval -> {
        path.addOval(rect, Path.Direction.CW)
      }
    }

    // Clipping keeps the bitmap, overlay and interior gradients inside the shape; the liquid edge
    // and sheen are drawn after restore, so they are not clipped.
    canvas.save()
    canvas.clipPath(path)
    val backdrop = blurredBackdrop?.takeUnless { it.isRecycled }
    if (backdrop != null) {
      // The bitmap is the owner's size times snapshotScale, so drawing it into bounds scales it
      // back up.
      canvas.drawBitmap(backdrop, null, bounds, bitmapPaint)
    }
    if (backdrop == null && config.opaqueWhenBackdropUnavailable) {
      fillPaint.color = Color.WHITE
      fillPaint.alpha = bitmapPaint.alpha
      canvas.drawPaint(fillPaint)
    }
    fillPaint.color = config.overlayColor
    fillPaint.alpha = Color.alpha(config.overlayColor) * bitmapPaint.alpha / 255
    canvas.drawPaint(fillPaint)
    if (config.liquidGlass) drawLiquidGlassInterior(canvas)
    canvas.restore()
    if (config.liquidGlass) {
      drawLiquidGlassEdge(canvas)
      drawLiquidGlassSheen(canvas)
    }

    if (config.strokeWidthPx > 0f) {
      // A stroke is centred on its path, so insetting by half its width keeps it inside bounds;
      // width 2 and corner 12 give inset 1 and radius 11. This mutates rect, so it must come after
      // the sheen, which reads the un-inset rect.
      val inset = config.strokeWidthPx / 2f
      rect.inset(inset, inset)
      when (config.shape) {
        FrostedGlassShape.RoundedRect -> {
          val radius = max(0f, config.cornerRadiusPx - inset)
          canvas.drawRoundRect(rect, radius, radius, strokePaint)
        }
        FrostedGlassShape.Oval -> {
          canvas.drawOval(rect, strokePaint)
        }
      }
    }
  }

  override fun onPreDraw(): Boolean {
    refreshBackdropIfNeeded()
    return true
  }

  override fun onViewAttachedToWindow(v: View) {
    attachPreDraw(v)
  }

  override fun onViewDetachedFromWindow(v: View) {
    detachPreDraw()
    clearBackdrop()
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)
    // Zeroing the recorded size makes geometryUnchanged false, so the next pre-draw recaptures
    // even for a static backdrop.
    lastOwnerWidth = 0
    lastOwnerHeight = 0
    requestBackdropRefresh()
  }

  override fun setAlpha(alpha: Int) {
    fillPaint.alpha = alpha
    bitmapPaint.alpha = alpha
    strokePaint.alpha = alpha
    liquidPaint.alpha = alpha
    liquidEdgePaint.alpha = alpha
    liquidSheenPaint.alpha = alpha
    invalidateSelf()
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    fillPaint.colorFilter = colorFilter
    bitmapPaint.colorFilter = colorFilter
    strokePaint.colorFilter = colorFilter
    liquidPaint.colorFilter = colorFilter
    liquidEdgePaint.colorFilter = colorFilter
    liquidSheenPaint.colorFilter = colorFilter
    invalidateSelf()
  }

  @Suppress("DEPRECATION")
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

  override fun getOutline(outline: Outline) {
    when (config.shape) {
      FrostedGlassShape.RoundedRect -> outline.setRoundRect(bounds, config.cornerRadiusPx)
      FrostedGlassShape.Oval -> outline.setOval(bounds)
    }
  }

  private fun attachPreDraw(owner: View) {
    // Detaching first avoids registering this listener twice and releases any observer from an
    // earlier attach.
    detachPreDraw()
    attachedTreeObserver = owner.viewTreeObserver
      ?.takeIf { it.isAlive }
      ?.also { it.addOnPreDrawListener(this) }
    requestBackdropRefresh()
  }

  private fun detachPreDraw() {
    // Only a live observer is touched, because ViewTreeObserver throws when used after it is no
    // longer alive.
    attachedTreeObserver
      ?.takeIf { it.isAlive }
      ?.removeOnPreDrawListener(this)
    attachedTreeObserver = null
  }

  fun dispose() {
    detachPreDraw()
    ownerRef.get()?.removeOnAttachStateChangeListener(this)
    clearBackdrop()
  }

  fun requestBackdropRefresh() {
    val owner = ownerRef.get()
    // When the provider yields no root, the stale snapshot is dropped now instead of waiting for
    // the next pre-draw.
    if (owner != null && resolveBackdropRoot(owner) == null) discardBackdrop()
    refreshPending = true
    // Invalidating the owner schedules a frame, so the pre-draw listener runs and serves the
    // pending refresh.
    owner?.takeIf { it.isAttachedToWindow }?.invalidate()
  }

  private fun drawLiquidGlassInterior(canvas: Canvas) {
    // A vertical gradient across the shape's height, then a diagonal one from top-left to
    // bottom-right, both painted through the clipped path; the shader is cleared afterwards.
    liquidPaint.shader = LinearGradient(
      0f,
      rect.top,
      0f,
      rect.bottom,
      intArrayOf(
        liquidColor(0x73_FF_FF_FF),
        liquidColor(0x24_FF_FF_FF),
        Color.TRANSPARENT,
        liquidColor(0x12_00_00_00)
      ),
      floatArrayOf(0f, 0.28f, 0.66f, 1f),
      Shader.TileMode.CLAMP
    )
    canvas.drawPath(path, liquidPaint)

    liquidPaint.shader = LinearGradient(
      rect.left,
      rect.top,
      rect.right,
      rect.bottom,
      intArrayOf(
        liquidColor(0x33_FF_FF_FF),
        Color.TRANSPARENT
      ),
      floatArrayOf(0f, 0.82f),
      Shader.TileMode.CLAMP
    )
    canvas.drawPath(path, liquidPaint)
    liquidPaint.shader = null
  }

  private fun drawLiquidGlassEdge(canvas: Canvas) {
    // Width is at least 1 px; the rect is inset by half of it and the corner radius reduced by the
    // same amount, as for the stroke.
    val edgeWidth = max(1f, config.liquidEdgeWidthPx)
    effectRect.set(bounds)
    effectRect.inset(edgeWidth / 2f, edgeWidth / 2f)
    liquidEdgePaint.strokeWidth = edgeWidth
    liquidEdgePaint.shader = LinearGradient(
      effectRect.left,
      effectRect.top,
      effectRect.right,
      effectRect.bottom,
      intArrayOf(
        liquidColor(0xD9_FF_FF_FF.toInt()),
        liquidColor(0x4D_FF_FF_FF),
        liquidColor(0x1A_00_00_00),
        liquidColor(0x4D_FF_FF_FF)
      ),
      floatArrayOf(0f, 0.38f, 0.72f, 1f),
      Shader.TileMode.CLAMP
    )
    when (config.shape) {
      FrostedGlassShape.RoundedRect -> {
        val radius = max(0f, config.cornerRadiusPx - edgeWidth / 2f)
        canvas.drawRoundRect(effectRect, radius, radius, liquidEdgePaint)
      }
      FrostedGlassShape.Oval -> canvas.drawOval(effectRect, liquidEdgePaint)
    }
    liquidEdgePaint.shader = null
  }

  private fun drawLiquidGlassSheen(canvas: Canvas) {
    if (rect.width() <= 0f) return
    if (config.shape == FrostedGlassShape.Oval) {
      drawOvalLiquidGlassSheen(canvas)
      return
    }
    val edgeWidth = max(1f, config.liquidEdgeWidthPx)
    // With corner radius 20 and edge width 1 the line is inset 17 px from each side and sits
    // max(4, 6) = 6 px below the top; shapes narrower than 34 px get no sheen.
    val sheenInset = config.cornerRadiusPx * 0.85f
    val left = rect.left + sheenInset
    val right = rect.right - sheenInset
    if (right <= left) return
    val y = rect.top + max(edgeWidth * 4f, config.cornerRadiusPx * 0.30f)
    liquidSheenPaint.strokeWidth = edgeWidth
    liquidSheenPaint.shader = LinearGradient(
      left,
      y,
      right,
      y,
      intArrayOf(
        Color.TRANSPARENT,
        liquidColor(0x38_FF_FF_FF),
        Color.TRANSPARENT
      ),
      floatArrayOf(0f, 0.5f, 1f),
      Shader.TileMode.CLAMP
    )
    canvas.drawLine(left, y, right, y, liquidSheenPaint)
    liquidSheenPaint.shader = null
  }

  private fun drawOvalLiquidGlassSheen(canvas: Canvas) {
    val edgeWidth = max(1f, config.liquidEdgeWidthPx)
    effectRect.set(bounds)
    effectRect.inset(edgeWidth * 1.75f, edgeWidth * 1.75f)
    liquidSheenPaint.shader = null
    liquidSheenPaint.strokeWidth = edgeWidth * 1.75f
    val highlightColor = liquidColor(config.liquidOvalHighlightColor)
    liquidSheenPaint.color = highlightColor
    liquidSheenPaint.alpha = Color.alpha(highlightColor) * bitmapPaint.alpha / 255
    // Angles run clockwise from the 3 o'clock direction, so 195° to 295° covers the upper-left
    // part of the oval.
    canvas.drawArc(effectRect, 195f, 100f, false, liquidSheenPaint)
  }

  /**
   * Scales only the alpha byte and keeps the RGB bits: alpha 200 with scale 0.5 becomes 100, and
   * scale 2 gives 400, clamped to 255.
   */
  private fun liquidColor(color: Int): Int {
    val alpha = (Color.alpha(color) * config.liquidAlphaScale)
      .roundToInt()
      .coerceIn(0, 255)
    return (alpha shl 24) or (color and 0x00FFFFFF)
  }

  private fun clearBackdrop() {
    blurredBackdrop?.recycle()
    blurredBackdrop = null
  }

  /**
   * Returns whether any snapshot or recorded geometry existed, so callers invalidate only when the
   * state really changed.
   */
  private fun discardBackdrop(): Boolean {
    val hadBackdrop = blurredBackdrop != null ||
      lastOwnerWidth != 0 ||
      lastOwnerHeight != 0 ||
      lastOwnerX != Int.MIN_VALUE ||
      lastOwnerY != Int.MIN_VALUE ||
      lastUpdatedAt != 0L
    clearBackdrop()
    lastOwnerWidth = 0
    lastOwnerHeight = 0
    lastOwnerX = Int.MIN_VALUE
    lastOwnerY = Int.MIN_VALUE
    lastUpdatedAt = 0L
    return hadBackdrop
  }

  private fun resolveBackdropRoot(owner: View): View? =
    runCatching { config.backdropRootProvider(owner) }.getOrNull()

  private fun refreshBackdropIfNeeded() {
    if (capturing) return
    val owner = ownerRef.get() ?: return
    if (!owner.isShown || owner.width <= 0 || owner.height <= 0) {
      if (discardBackdrop()) invalidateSelf()
      return
    }
    val root = resolveBackdropRoot(owner)
      ?.takeIf { it.width > 0 && it.height > 0 && it.isAttachedToWindow }
    if (root == null) {
      if (discardBackdrop()) invalidateSelf()
      return
    }

    owner.getLocationOnScreen(ownerLocation)
    root.getLocationOnScreen(rootLocation)
    // Owner position relative to the root: owner on screen at (120, 300) and root at (0, 80) give
    // (120, 220).
    val contentX = ownerLocation[0] - rootLocation[0]
    val contentY = ownerLocation[1] - rootLocation[1]
    val geometryUnchanged =
      owner.width == lastOwnerWidth &&
        owner.height == lastOwnerHeight &&
        contentX == lastOwnerX &&
        contentY == lastOwnerY
    if (!config.dynamicBackdrop && !refreshPending && geometryUnchanged) return

    val now = SystemClock.uptimeMillis()
    // Throttling applies only to unrequested refreshes after a first capture; lastUpdatedAt 0
    // means nothing has been captured yet.
    if (
      !refreshPending &&
      lastUpdatedAt > 0L &&
      now - lastUpdatedAt < config.minRefreshIntervalMs
    ) {
      return
    }
    refreshBackdrop(owner, root, contentX, contentY, now)
  }

  private fun refreshBackdrop(
    owner: View,
    root: View,
    contentX: Int,
    contentY: Int,
    now: Long
  ) {
    // An owner of 300×100 with snapshotScale 0.25 gives a 75×25 bitmap, never below 1×1.
    val bitmapWidth = max(1, (owner.width * config.snapshotScale).roundToInt())
    val bitmapHeight = max(1, (owner.height * config.snapshotScale).roundToInt())
    // The existing bitmap is reused when its size still matches; otherwise a new one replaces it
    // and the old one is recycled.
    val bitmap = blurredBackdrop
      ?.takeIf { !it.isRecycled && it.width == bitmapWidth && it.height == bitmapHeight }
      ?: Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888).also {
        blurredBackdrop?.recycle()
        blurredBackdrop = it
      }

    capturing = true
    val previousVisibility = owner.visibility
    val captured = runCatching {
      // Hiding the owner keeps it from being drawn into its own backdrop; the visibility is
      // restored outside runCatching, so a failed capture still restores it.
      owner.visibility = View.INVISIBLE
      val canvas = Canvas(bitmap)
      if (config.opaqueBackdropCapture) {
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC)
      } else {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      }
      // Shift the snapshot origin so the magnified region stays centered on the owner.
      val magnification = config.backdropMagnification
      // With width 200 and magnification 1.25 the origin moves 200 × 0.2 / 2 = 20 px right, so the
      // captured 160 px span runs from contentX + 20 to contentX + 180.
      val magnifiedCenterX =
        contentX + owner.width * (1f - 1f / magnification) / 2f
      val magnifiedCenterY =
        contentY + owner.height * (1f - 1f / magnification) / 2f
      canvas.scale(
        config.snapshotScale * magnification,
        config.snapshotScale * magnification
      )
      canvas.translate(-magnifiedCenterX, -magnifiedCenterY)
      root.draw(canvas)
    }.isSuccess
    owner.visibility = previousVisibility
    capturing = false
    if (!captured) {
      // On failure the snapshot and geometry are dropped and the pending flag cleared, so draw
      // falls back to the no-backdrop path.
      discardBackdrop()
      refreshPending = false
      invalidateSelf()
      return
    }

    blurBitmap(
      bitmap = bitmap,
      radius = max(1, (config.blurRadiusPx * config.snapshotScale).roundToInt())
    )
    // Recording this geometry and time is what lets later pre-draws skip or throttle recaptures.
    lastUpdatedAt = now
    lastOwnerWidth = owner.width
    lastOwnerHeight = owner.height
    lastOwnerX = contentX
    lastOwnerY = contentY
    refreshPending = false
    invalidateSelf()
  }
}
