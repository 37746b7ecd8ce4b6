/*
 * Replaces SwipeRefreshLayout's built-in circle with a supplied spinner view and an elastic pull.
 * dispatchTouchEvent tracks each gesture from ACTION_DOWN and commits it to a vertical or
 * horizontal axis once it passes touch slop; vertical drags translate the elastic targets by a
 * damped offset. Every offset change goes through applyPullOffset, which shifts the targets
 * relative to stored base translations and moves the indicator. On release or setRefreshing,
 * animatePullOffsetTo settles the offset at the refresh hold position or at zero, hiding the
 * indicator when it reaches zero. The listener hears only changes of the active state.
 */
package com.bean.client.shell.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

internal class NativePullRefreshLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null
) : SwipeRefreshLayout(context, attributes) {
    /**
     * While this is null, setRefreshing skips its indicator handling and updateDrag applies no
     * pull offset.
     */
    private var nativeIndicator: ClassicPullRefreshSpinnerView? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    private var dragging = false
    /**
     * Last active state sent to the listener, so that repeated calls with the same state are not
     * reported again.
     */
    private var nativePullActive = false
    private var downX = 0f
    private var downY = 0f
    private var pullAnimator: ValueAnimator? = null
    private var pullOffset = 0f
    private var contentTarget: View? = null
    private var pullGestureAxis = PullGestureAxis.UNDECIDED
    private val elasticTargets = mutableListOf<View>()
    /**
     * Each target's translationY with the current pull offset subtracted, so that base plus offset
     * gives its drawn position.
     */
    private val elasticBaseTranslations = mutableMapOf<View, Float>()
    private var nativePullActiveListener: ((Boolean) -> Unit)? = null

    fun setNativePullRefreshIndicator(indicator: ClassicPullRefreshSpinnerView) {
        nativeIndicator = indicator
        indicator.bringToFront()
        hideDefaultRefreshCircleView(this)
    }

    fun setElasticPullTargets(vararg targets: View) {
        elasticTargets.clear()
        // The layout itself is filtered out, so only other views are shifted.
        elasticTargets += targets.filter { it !== this }
        // Cleared so that applyPullOffset recreates the bases for the new targets through
        // getOrPut.
        elasticBaseTranslations.clear()
    }

    fun isNativePullRefreshActive(): Boolean {
        // The 0.5 threshold matches applyPullOffset, so a sub-pixel offset left over from an
        // animation does not count as active.
        return pullOffset > 0.5f || isRefreshing || pullAnimator != null
    }

    fun recaptureNativePullRefreshElasticBases() {
        captureElasticBaseTranslations()
    }

    fun setNativePullRefreshActiveListener(listener: ((Boolean) -> Unit)?) {
        nativePullActiveListener = listener
        // Fires the new listener only if the active state differs from the last reported value.
        notifyNativePullStateChanged()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        contentTarget = resolveContentTarget()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        contentTarget = resolveContentTarget()
        hideDefaultRefreshCircleView(this)
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Read before super so a repeated refreshing=true during a drag can be told apart from a
        // fresh start.
        val wasRefreshing = isRefreshing
        super.setRefreshing(refreshing)
        hideDefaultRefreshCircleView(this)
        val indicator = nativeIndicator ?: return
        if (refreshing) {
            indicator.visibility = View.VISIBLE
            indicator.alpha = 1f
            indicator.bringToFront()
            indicator.startFastSpin()
            // Already refreshing while the finger is down: the drag keeps control of the offset. A
            // stop while dragging is left to ACTION_UP.
            if (dragging && wasRefreshing) return
            animatePullOffsetTo(refreshHoldOffsetPx(), shouldHideWhenDone = false)
        } else if (!dragging) {
            indicator.stopFastSpin(resetRotation = false)
            animatePullOffsetTo(0f, shouldHideWhenDone = true)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                downX = event.rawX
                downY = event.rawY
                pullGestureAxis = PullGestureAxis.UNDECIDED
                // pullAnimator is nulled before cancel(), so the cancelled animator's
                // onAnimationEnd fails its identity check and does not hide the indicator.
                pullAnimator?.let {
                    pullAnimator = null
                    it.cancel()
                }
                // Rebases the targets so that the drag continues from wherever the cancelled
                // animation left them.
                captureElasticBaseTranslations()
                nativeIndicator?.stopFastSpin(resetRotation = false)
                notifyNativePullStateChanged()
            }

            MotionEvent.ACTION_MOVE -> {
                // The axis is decided once per gesture. A horizontal gesture drops any pull offset
                // unless a refresh is holding it.
                if (pullGestureAxis == PullGestureAxis.UNDECIDED) {
                    pullGestureAxis = resolvePullGestureAxis(event)
                    if (pullGestureAxis == PullGestureAxis.HORIZONTAL && !isRefreshing) {
                        applyPullOffset(0f)
                    }
                }
                if (pullGestureAxis == PullGestureAxis.VERTICAL) {
                    updateDrag(event)
                }
            }
        }
        val handled = super.dispatchTouchEvent(event)
        hideDefaultRefreshCircleView(this)
        // After super has handled the release, the offset springs to the hold position if a
        // refresh is running, otherwise to zero.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            dragging = false
            pullGestureAxis = PullGestureAxis.UNDECIDED
            if (isRefreshing) {
                nativeIndicator?.startFastSpin()
                animatePullOffsetTo(refreshHoldOffsetPx(), shouldHideWhenDone = false)
            } else {
                nativeIndicator?.stopFastSpin(resetRotation = false)
                animatePullOffsetTo(0f, shouldHideWhenDone = true)
            }
        }
        return handled
    }

    private fun resolvePullGestureAxis(event: MotionEvent): PullGestureAxis {
        val dx = abs(event.rawX - downX)
        val dy = abs(event.rawY - downY)
        if (dx <= touchSlop && dy <= touchSlop) return PullGestureAxis.UNDECIDED
        // A tie goes to VERTICAL; for example, with slop 8, dx 10 and dy 4 gives HORIZONTAL, while
        // dx 6 and dy 6 stays UNDECIDED.
        return if (dx > dy) PullGestureAxis.HORIZONTAL else PullGestureAxis.VERTICAL
    }

    private fun updateDrag(event: MotionEvent) {
        val indicator = nativeIndicator ?: return
        // Measured from the ACTION_DOWN position, so pulling back above it or having a scrollable
        // child cancels the pull.
        val distance = event.rawY - downY
        if (distance <= 0f || canChildScrollUp()) {
            if (!isRefreshing) applyPullOffset(0f)
            return
        }

        applyPullOffset(dampPullDistance(distance))
        if (distance <= dp(12)) return
        indicator.visibility = View.VISIBLE
        // At density 1, a distance of 44 gives alpha 0.5, 20 is clamped up to 0.28, and 76 or more
        // gives 1.
        indicator.alpha = (((distance - dp(12)) / dp(64)).coerceIn(0.28f, 1f))
        indicator.bringToFront()
        // One full turn per dp(96) of drag; at density 1 a 48px pull gives 180 degrees.
        indicator.setDragRotation(distance / dp(96) * 360f)
    }

    private fun animatePullOffsetTo(
        targetOffset: Float,
        shouldHideWhenDone: Boolean
    ) {
        pullAnimator?.let {
            pullAnimator = null
            it.cancel()
        }
        val animator = ValueAnimator.ofFloat(pullOffset, targetOffset).apply {
            // Returning to zero takes 240 ms; moving to the hold offset takes 160 ms.
            duration = if (targetOffset == 0f) 240L else 160L
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                applyPullOffset(animation.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Ignores end callbacks from animators that have been cancelled or replaced;
                    // only the current animator may finish the cycle.
                    if (pullAnimator !== animation) return
                    pullAnimator = null
                    if (shouldHideWhenDone) {
                        nativeIndicator?.apply {
                            visibility = View.GONE
                            alpha = 1f
                            this.translationY = 0f
                            stopFastSpin(resetRotation = true)
                        }
                        elasticBaseTranslations.clear()
                        notifyNativePullStateChanged()
                    }
                }
            })
        }
        animator.start()
        // Assigned after start(), so any end callback fired during start() sees a mismatch and
        // returns early.
        pullAnimator = animator
        notifyNativePullStateChanged()
    }

    private fun applyPullOffset(offset: Float) {
        val previousOffset = pullOffset
        val wasVisible = previousOffset > 0.5f
        // Crossing from hidden to visible rebases the targets, so translations set by others while
        // the pull was idle are kept.
        if (!wasVisible && offset > 0.5f) {
            captureElasticBaseTranslations()
        }
        pullOffset = offset
        resolvedElasticTargets().forEach { target ->
            val baseTranslation = elasticBaseTranslations.getOrPut(target) {
                // A target without a stored base gets one derived from its current position, so
                // the first frame does not jump.
                target.translationY - previousOffset
            }
            target.translationY = baseTranslation + offset
        }
        // The indicator moves at 0.28 of the offset; an offset of 50 moves it 14px.
        nativeIndicator?.translationY = offset * 0.28f
        notifyNativePullStateChanged()
    }

    private fun captureElasticBaseTranslations() {
        elasticBaseTranslations.clear()
        resolvedElasticTargets().forEach { target ->
            elasticBaseTranslations[target] = target.translationY - pullOffset
        }
    }

    private fun resolvedElasticTargets(): List<View> {
        // Explicit targets take precedence; otherwise the single content child is used, or nothing
        // if there is none.
        return elasticTargets.ifEmpty { listOfNotNull(resolveContentTarget()) }
    }

    // Picks the first child that is not SwipeRefreshLayout's own spinner view.
    private fun resolveContentTarget(): View? {
        // A cached target is reused only while it is still a direct child; otherwise the children
        // are scanned again and the result, possibly null, is cached.
        return contentTarget?.takeIf { it.parent === this } ?: (0 until childCount)
            .map(::getChildAt)
            .firstOrNull { child -> !child.javaClass.name.contains("CircleImageView") }
            .also { contentTarget = it }
    }

    private fun dampPullDistance(distance: Float): Float {
        val maxOffset = maxElasticOffsetPx()
        // The offset approaches maxOffset but never reaches it; at density 1 (max 118), a distance
        // of 118 gives 118 × (1 − 1/1.78) ≈ 51.7.
        val reduction = 1f - 1f / (distance * 0.78f / maxOffset + 1f)
        return (maxOffset * reduction).coerceIn(0f, maxOffset)
    }

    private fun maxElasticOffsetPx(): Float = dp(118).toFloat()

    private fun refreshHoldOffsetPx(): Float = dp(42).toFloat()

    /**
     * Truncates toward zero: at density 2.625, dp(12) is 31.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun notifyNativePullStateChanged() {
        val active = isNativePullRefreshActive()
        if (nativePullActive == active) return
        nativePullActive = active
        nativePullActiveListener?.invoke(active)
    }

    private enum class PullGestureAxis {
        UNDECIDED,
        HORIZONTAL,
        VERTICAL
    }
}
