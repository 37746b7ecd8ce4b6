/*
 * Shows a list of image URLs full screen, with one zoomable page per URL in a horizontal pager and
 * an "n/total" label on top, all built in code. start() cleans the URLs and remaps the index, and
 * onCreate cleans the extras again before it builds the views. The adapter loads each page through
 * Coil and records its bound zoom views by position. The activity uses that record to check
 * whether the current page is zoomed and to reset other pages when the page changes. Each
 * ZoomableImageView reports zoom changes so pager swiping stops while an image is zoomed, and a
 * single tap at base scale closes the screen.
 */
package com.bean.client.files.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import coil.Coil
import coil.request.ImageRequest

import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.files.R
import com.bean.client.shell.ui.BeanEdgeToEdge

import okhttp3.Headers

class FullscreenImageViewerActivity : AppCompatActivity() {

    /**
     * Filled once in onCreate from the intent; its size drives both the label total and the
     * adapter item count.
     */
    private var imageUrls: List<String> = emptyList()
    private lateinit var adapter: ImagePagerAdapter
    private lateinit var pager: ViewPager2
    private lateinit var pageLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window, false, false)

        // The extras are cleaned the same way start() cleans them, so an intent built elsewhere
        // still gives only trimmed, non-blank URLs. A missing extra gives an empty list.
        imageUrls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS)
            ?.asSequence()
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.toList()
            .orEmpty()
        // The early return is needed because coerceIn on the empty index range below would throw
        // rather than clamp.
        if (imageUrls.isEmpty()) {
            finish()
            return
        }
        // An out-of-range index is clamped: with 3 URLs, 7 becomes 2 and -1 becomes 0.
        val initialIndex = intent.getIntExtra(EXTRA_INITIAL_INDEX, 0).coerceIn(imageUrls.indices)

        pager = ViewPager2(this).apply {
            id = R.id.fullscreen_image_pager
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        pageLabel = TextView(this).apply {
            id = R.id.fullscreen_image_page_label
            setTextColor(Color.WHITE)
            setTextSize(14f)
            gravity = Gravity.CENTER
            setIncludeFontPadding(false)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            ).apply {
                topMargin = dp(12)
            }
        }
        // Turning off pager input while zoomed lets horizontal drags pan the image instead of
        // turning the page.
        adapter = ImagePagerAdapter(
            urls = imageUrls,
            onSingleTap = { finish() },
            onZoomChanged = { zoomed ->
                pager.isUserInputEnabled = !zoomed
            },
        )
        pager.adapter = adapter
        // Looks up the pager's internal RecyclerView. If the first child is not one, no
        // tap-to-close listener is installed.
        installPagerTapToClose()
        // The jump happens before the callback below is registered, so the label for the first
        // page is set by the explicit call at the end of onCreate.
        pager.setCurrentItem(initialIndex, false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updatePageLabel(position)
                // Other pages go back to the fitted view, so returning to them never shows an old
                // zoom, and swiping is turned back on.
                adapter.resetZoomExcept(position)
                pager.isUserInputEnabled = true
            }
        })

        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(pager)
            addView(pageLabel)
        }
        setContentView(root)
        BeanEdgeToEdge.applySystemBarsPadding(pageLabel, applyTop = false, applyBottom = false, applyLeft = false, applyRight = false)
        updatePageLabel(initialIndex)
    }

    private fun updatePageLabel(position: Int) {
        // The label is 1-based: position 0 of 5 images reads "1/5".
        pageLabel.text = "${position + 1}/${imageUrls.size}"
    }

    // Closes the viewer on a single tap anywhere on the pager unless the current page is zoomed in.
    private fun installPagerTapToClose() {
        val recyclerView = pager.getChildAt(0) as? RecyclerView ?: return
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private val gestureDetector = GestureDetector(
                this@FullscreenImageViewerActivity,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true on down lets the detector follow the gesture through to a
                    // confirmed tap.
                    override fun onDown(e: MotionEvent): Boolean = true

                    // A tap is confirmed only after the double-tap window passes, so a double tap
                    // meant to zoom does not close the viewer.
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        if (!adapter.isZoomed(pager.currentItem)) {
                            finish()
                        }
                        return true
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean = false
                },
            )

            // Returning false never steals events, so the pages still get every touch and this
            // listener only observes.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(e)
                return false
            }
        })
    }

    /**
     * Converts density-independent pixels to whole pixels, for example 12 at density 2.75 gives
     * 33.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    private class ImagePagerAdapter(
        private val urls: List<String>,
        private val onSingleTap: () -> Unit,
        private val onZoomChanged: (Boolean) -> Unit,
    ) : RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder>() {
        // Maps adapter position to the view currently bound there. It is filled on bind and pruned
        // on recycle, so it holds only views that are attached or waiting to be reused.
        private val zoomViews = LinkedHashMap<Int, ZoomableImageView>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val container = FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                setBackgroundColor(Color.BLACK)
            }
            val imageView = ZoomableImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
                contentDescription = parent.context.getString(R.string.file_detail_preview_desc)
                setBackgroundColor(Color.BLACK)
                this.onSingleTap = this@ImagePagerAdapter.onSingleTap
                this.onZoomChanged = this@ImagePagerAdapter.onZoomChanged
            }
            val progress = ProgressBar(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER,
                )
                isIndeterminate = true
            }
            container.addView(imageView)
            container.addView(progress)
            return ImageViewHolder(container, imageView, progress)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // Any older entry for this position is replaced. Resetting keeps a reused view from
            // carrying the previous page's pan or zoom, and the spinner stays up until the request
            // succeeds or fails.
            zoomViews[position] = holder.imageView
            holder.imageView.resetZoom()
            holder.progress.visibility = View.VISIBLE
            val url = urls[position]
            val context = holder.imageView.context
            val imageLoader = Coil.imageLoader(context)
            // The target sets the drawable through setImageDrawable, whose override refits the
            // image once it arrives. A failed load shows the placeholder drawable instead.
            val request = ImageRequest.Builder(context)
                .data(url)
                .target(holder.imageView)
                .headers(fullscreenImageHeaders(context, url))
                .error(R.drawable.ic_files_image_placeholder)
                .listener(
                    onStart = {},
                    onSuccess = { _, _ -> holder.progress.visibility = View.GONE },
                    onError = { _, _ -> holder.progress.visibility = View.GONE },
                    onCancel = {},
                )
                .build()
            imageLoader.enqueue(request)
        }

        override fun onViewRecycled(holder: ImageViewHolder) {
            // Entries are removed by view identity rather than by position, because the holder's
            // position may no longer match its key by the time it is recycled.
            zoomViews.entries.removeAll { it.value === holder.imageView }
            holder.imageView.resetZoom()
            super.onViewRecycled(holder)
        }

        override fun getItemCount(): Int = urls.size

        private fun fullscreenImageHeaders(context: Context, url: String): Headers {
            // Starts from the helper's headers for this URL and adds to them through a builder.
            val headers = OssRequestHeaders.coilHeadersForUrl(
                context = context,
                url = url,
                source = "file_detail_fullscreen_image",
            ).newBuilder()
            // A blank or missing token adds no header, and the token goes only to the app's own
            // backend host, never to a storage or third-party image host.
            AuthTokenHolder.get()
                ?.trim()
                ?.takeIf { it.isNotEmpty() && OssRequestHeaders.isBackendUrl(context, url) }
                ?.let { headers["Authorization"] = "Bearer $it" }
            return headers.build()
        }

        // Walks every tracked position and leaves only the given one untouched.
        fun resetZoomExcept(position: Int) {
            zoomViews.forEach { (viewPosition, zoomView) ->
                if (viewPosition != position) {
                    zoomView.resetZoom()
                }
            }
        }

        fun isZoomed(position: Int): Boolean {
            // Returns false when no view is currently bound at that position.
            return zoomViews[position]?.isZoomed() == true
        }

        class ImageViewHolder(
            itemView: View,
            val imageView: ZoomableImageView,
            val progress: ProgressBar,
        ) : RecyclerView.ViewHolder(itemView)
    }

    private class ZoomableImageView(context: Context) : AppCompatImageView(context) {
        /**
         * Holds the working transform. Every change to it is followed by assigning imageMatrix so
         * the view draws the new state.
         */
        private val imageMatrixState = Matrix()
        private val scaleDetector: ScaleGestureDetector
        private val gestureDetector: GestureDetector
        private val lastTouch = PointF()

        var onSingleTap: (() -> Unit)? = null
        var onZoomChanged: ((Boolean) -> Unit)? = null

        /**
         * Zoom relative to the fit-to-view scale set in resetZoom: 1 means fitted, and pinching
         * keeps it between 1 and 3.
         */
        private var currentScale = MIN_SCALE
        private var dragging = false

        // Set once a multi-touch gesture starts so taps are ignored until the next first-finger down.
        private var blockTapUntilNextDown = false

        init {
            scaleType = ScaleType.MATRIX
            scaleDetector = ScaleGestureDetector(
                context,
                object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    override fun onScale(detector: ScaleGestureDetector): Boolean {
                        // The new scale is clamped and only the ratio is applied. At 2 with a
                        // pinch factor of 2, the next scale clamps to 3 and the matrix is scaled
                        // by 1.5 about the focus point.
                        val nextScale = (currentScale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
                        val factor = nextScale / currentScale
                        // Skips a scale step whose ratio is not a usable positive number, leaving
                        // the matrix unchanged.
                        if (!factor.isFinite() || factor <= 0f) return true
                        imageMatrixState.postScale(factor, factor, detector.focusX, detector.focusY)
                        currentScale = nextScale
                        // Clamping after each scale step re-centres or closes gaps that zooming
                        // out leaves at the edges.
                        clampImageToBounds()
                        imageMatrix = imageMatrixState
                        notifyZoomChanged()
                        return true
                    }
                },
            )
            gestureDetector = GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDown(e: MotionEvent): Boolean = true

                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        // The epsilon absorbs float drift, so a scale of 1.005 still counts as
                        // fitted and the tap closes the viewer.
                        if (currentScale <= MIN_SCALE + SCALE_EPSILON) {
                            onSingleTap?.invoke()
                        }
                        return true
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        toggleZoom(e.x, e.y)
                        return true
                    }
                },
            )
        }

        /**
         * Every new drawable, including the error placeholder, starts fitted and centred.
         */
        override fun setImageDrawable(drawable: Drawable?) {
            super.setImageDrawable(drawable)
            resetZoom()
        }

        /**
         * The fit depends on the view size, so each size change recomputes it.
         */
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            resetZoom()
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // A new first finger clears the block set by an earlier multi-touch gesture.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                blockTapUntilNextDown = false
            }
            // The scale detector sees every event first, so its in-progress state is current for
            // the checks below.
            scaleDetector.onTouchEvent(event)
            val hasMultiTouch = event.pointerCount > 1 || scaleDetector.isInProgress
            if (hasMultiTouch) {
                blockTapUntilNextDown = true
            }
            if (!blockTapUntilNextDown) {
                gestureDetector.onTouchEvent(event)
            }
            // Asks the parents, including the pager, not to intercept while zoomed, pinching or
            // using several fingers, so drags pan or scale the image instead of paging.
            parent.requestDisallowInterceptTouchEvent(currentScale > MIN_SCALE + SCALE_EPSILON || scaleDetector.isInProgress || event.pointerCount > 1)

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dragging = true
                    updateLastTouch(event)
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    updateLastTouch(event)
                }

                MotionEvent.ACTION_POINTER_UP -> {
                    // The lifting pointer is left out of the focus, so the next move does not jump
                    // toward where that finger was.
                    updateLastTouch(event, skipPointerIndex = event.actionIndex)
                }

                MotionEvent.ACTION_MOVE -> {
                    // Pans only when zoomed and not pinching. Moving the focus from (100,100) to
                    // (130,90) shifts the image by (30,-10) before clamping.
                    if (dragging && currentScale > MIN_SCALE + SCALE_EPSILON && !scaleDetector.isInProgress) {
                        val focus = focusPoint(event)
                        imageMatrixState.postTranslate(focus.x - lastTouch.x, focus.y - lastTouch.y)
                        clampImageToBounds()
                        imageMatrix = imageMatrixState
                    }
                    // The last point is updated even when no pan happens, so panning that starts
                    // later uses a fresh delta.
                    updateLastTouch(event)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragging = false
                    // Lets the parent intercept again once the gesture ends.
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return true
        }

        private fun updateLastTouch(event: MotionEvent, skipPointerIndex: Int = -1) {
            val focus = focusPoint(event, skipPointerIndex)
            lastTouch.set(focus.x, focus.y)
        }

        /**
         * Fits and centres the image: a 2000x1000 image in a 1080x1920 view gets baseScale
         * min(0.54, 1.92) = 0.54. That draws it at 1080x540, shifted down by 690.
         */
        fun resetZoom() {
            val image = drawable ?: return
            // Does nothing before layout or for drawables with no intrinsic size, because the fit
            // needs both sizes.
            if (width <= 0 || height <= 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
            val viewWidth = width.toFloat()
            val viewHeight = height.toFloat()
            val imageWidth = image.intrinsicWidth.toFloat()
            val imageHeight = image.intrinsicHeight.toFloat()
            val baseScale = minOf(viewWidth / imageWidth, viewHeight / imageHeight)
            imageMatrixState.reset()
            imageMatrixState.postScale(baseScale, baseScale)
            imageMatrixState.postTranslate(
                (viewWidth - imageWidth * baseScale) * 0.5f,
                (viewHeight - imageHeight * baseScale) * 0.5f,
            )
            imageMatrix = imageMatrixState
            currentScale = MIN_SCALE
            notifyZoomChanged()
        }

        private fun toggleZoom(x: Float, y: Float) {
            if (drawable == null) return
            // A double tap while zoomed returns to the fit. At base scale, it zooms by 2.5 about
            // the tap point.
            if (currentScale > MIN_SCALE + SCALE_EPSILON) {
                resetZoom()
            } else {
                imageMatrixState.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, x, y)
                currentScale = DOUBLE_TAP_SCALE
                clampImageToBounds()
                imageMatrix = imageMatrixState
                notifyZoomChanged()
            }
        }

        /**
         * Each axis is handled separately. If the image fits, it is centred; otherwise a gap at
         * one edge is closed. With a 1080-wide view and a 2700-wide image whose left edge is at
         * 100, dx is -100.
         */
        private fun clampImageToBounds() {
            val drawableRect = drawableRect() ?: return
            var dx = 0f
            var dy = 0f
            val viewWidth = width.toFloat()
            val viewHeight = height.toFloat()
            if (drawableRect.width() <= viewWidth) {
                dx = viewWidth * 0.5f - drawableRect.centerX()
            } else if (drawableRect.left > 0f) {
                dx = -drawableRect.left
            } else if (drawableRect.right < viewWidth) {
                dx = viewWidth - drawableRect.right
            }
            if (drawableRect.height() <= viewHeight) {
                dy = viewHeight * 0.5f - drawableRect.centerY()
            } else if (drawableRect.top > 0f) {
                dy = -drawableRect.top
            } else if (drawableRect.bottom < viewHeight) {
                dy = viewHeight - drawableRect.bottom
            }
            imageMatrixState.postTranslate(dx, dy)
        }

        /**
         * Maps the drawable's intrinsic bounds through the working matrix to get its on-screen
         * rectangle.
         */
        private fun drawableRect(): RectF? {
            val image = drawable ?: return null
            val rect = RectF(
                0f,
                0f,
                image.intrinsicWidth.toFloat(),
                image.intrinsicHeight.toFloat(),
            )
            imageMatrixState.mapRect(rect)
            return rect
        }

        private fun notifyZoomChanged() {
            onZoomChanged?.invoke(currentScale > MIN_SCALE + SCALE_EPSILON)
        }

        fun isZoomed(): Boolean = currentScale > MIN_SCALE + SCALE_EPSILON

        /**
         * Averages the pointers, skipping the one at skipPointerIndex. If no pointer is left, it
         * falls back to the event's primary coordinates.
         */
        private fun focusPoint(event: MotionEvent, skipPointerIndex: Int = -1): PointF {
            var sumX = 0f
            var sumY = 0f
            var count = 0
            repeat(event.pointerCount) { index ->
                if (index == skipPointerIndex) return@repeat
                sumX += event.getX(index)
                sumY += event.getY(index)
                count += 1
            }
            return if (count > 0) PointF(sumX / count, sumY / count) else PointF(event.x, event.y)
        }

        private fun Float.isFinite(): Boolean = !isNaN() && !isInfinite()

        companion object {
            private const val MIN_SCALE = 1f
            private const val MAX_SCALE = 3f
            private const val DOUBLE_TAP_SCALE = 2.5f
            private const val SCALE_EPSILON = 0.01f
        }
    }

    companion object {
        private const val EXTRA_IMAGE_URLS = "fullscreen_image_urls"
        private const val EXTRA_INITIAL_INDEX = "fullscreen_initial_index"

        /**
         * Returns without starting anything when no URL is left after trimming.
         */
        fun start(context: Context, imageUrls: List<String>, initialIndex: Int) {
            val cleanedUrls = imageUrls
                .asSequence()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .toList()
            if (cleanedUrls.isEmpty()) return
            // The caller's index counts dropped entries, so it is mapped onto the cleaned list.
            val cleanedIndex = imageUrls.take(initialIndex.coerceAtLeast(0)).count { it.trim().isNotEmpty() }
            context.startActivity(
                Intent(context, FullscreenImageViewerActivity::class.java)
                    .putStringArrayListExtra(EXTRA_IMAGE_URLS, ArrayList(cleanedUrls))
                    .putExtra(EXTRA_INITIAL_INDEX, cleanedIndex.coerceIn(cleanedUrls.indices)),
            )
        }
    }
}
