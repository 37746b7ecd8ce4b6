/*
 * Draws a pill-shaped audio preview with a play/pause glyph and a fixed bar waveform, and plays a
 * local file through MediaPlayer. A tap toggles playback, and a drag past touch slop pauses and
 * scrubs progress. Each start creates a fresh player, prepares it asynchronously and seeks to
 * duration × progress. A ValueAnimator then drives progress to 1 over the time left. Identity
 * checks against mediaPlayer and the preparing flag make callbacks from replaced or stopped
 * players harmless.
 */
package com.bean.client.me.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import com.bean.client.me.R
import java.io.File
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

class MeVoiceprintPreviewWaveView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    // Setter clamps to 0..1 and redraws only on a real change.
    var progress: Float = 0f
        private set(value) {
            val nextValue = value.coerceIn(0f, 1f)
            if (field == nextValue) return
            field = nextValue
            invalidate()
        }

    // Each change refreshes the content description and swaps the play/pause glyph.
    var playing: Boolean = false
        private set(value) {
            if (field == value) return
            field = value
            updateAccessibility()
            invalidate()
        }

    private var audioFile: File? = null
    private var mediaPlayer: MediaPlayer? = null
    private var animator: ValueAnimator? = null
    private var preparing = false
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    var onPlaybackError: (() -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundRect = RectF()
    private val barRect = RectF()
    private val playIcon = ContextCompat.getDrawable(context, R.drawable.ic_me_voiceprint_preview_play)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    init {
        isClickable = true
        isFocusable = true
        updateAccessibility()
    }

    // Only an existing, non-empty regular file is kept; anything else becomes null and disables
    // the view. The same path only refreshes isEnabled and leaves a running preview alone. A new
    // path stops and releases the current player first, and progress is kept.
    fun setAudioFile(file: File?) {
        val resolvedFile =
            file?.takeIf { candidate ->
                candidate.isFile && candidate.length() > 0L
            }
        val currentPath = audioFile?.absolutePath
        val nextPath = resolvedFile?.absolutePath
        if (currentPath == nextPath) {
            isEnabled = resolvedFile != null
            return
        }
        stopPreview()
        releaseMediaPlayer()
        audioFile = resolvedFile
        isEnabled = resolvedFile != null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        if (width <= 0f || height <= 0f) return

        val density = resources.displayMetrics.density
        backgroundRect.set(0f, 0f, width, height)
        paint.style = Paint.Style.FILL
        // Same RGB as activeColor but mostly transparent; a radius of half the height rounds the
        // ends fully.
        paint.color = "#1AB642D0".toColorInt()
        canvas.drawRoundRect(backgroundRect, height / 2f, height / 2f, paint)

        val activeColor = "#FFB642D0".toColorInt()
        drawPlaybackIcon(canvas, activeColor, density)
        drawBars(canvas, activeColor, density)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking the drag; this is undone on up or cancel.
                parent?.requestDisallowInterceptTouchEvent(true)
                downX = event.x
                downY = event.y
                dragging = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving past slop on either axis makes the gesture a scrub, and pausing stops the
                // animator overwriting progress.
                if (!dragging && (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop)) {
                    dragging = true
                    stopPreview()
                }
                if (dragging) {
                    progress = MeVoiceprintPreviewWavePolicy.scrubProgress(event.x, waveformStart(), waveformEnd())
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                // A drag only leaves progress under the finger, and the next tap resumes from
                // there; a short press toggles and then calls performClick.
                parent?.requestDisallowInterceptTouchEvent(false)
                if (dragging) {
                    progress = MeVoiceprintPreviewWavePolicy.scrubProgress(event.x, waveformStart(), waveformEnd())
                } else {
                    togglePreview()
                    performClick()
                }
                dragging = false
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                dragging = false
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDetachedFromWindow() {
        // Stopping before releasing means neither the animator nor the player keeps running once
        // the view leaves the window.
        stopPreview()
        releaseMediaPlayer()
        super.onDetachedFromWindow()
    }

    private fun togglePreview() {
        if (playing) {
            stopPreview()
        } else {
            startPreview()
        }
    }

    private fun startPreview() {
        // The file is checked again because it may have been removed or emptied since
        // setAudioFile.
        val file =
            audioFile
                ?.takeIf { candidate ->
                    candidate.isFile && candidate.length() > 0L
                } ?: return
        animator?.cancel()
        progress = MeVoiceprintPreviewWavePolicy.restartProgress(progress)
        // The player paused by stopPreview is released, so each start builds a new one.
        releaseMediaPlayer()
        val player = MediaPlayer()
        mediaPlayer = player
        preparing = true

        try {
            player.setAudioAttributes(
                AudioAttributes
                    .Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            player.setDataSource(file.absolutePath)
            // A player that is no longer mediaPlayer was replaced while preparing and is only
            // released.
            player.setOnPreparedListener { preparedPlayer ->
                if (mediaPlayer !== preparedPlayer) {
                    preparedPlayer.release()
                    return@setOnPreparedListener
                }
                // A cleared flag means stopPreview ran during preparation, so this player stays
                // idle until the next start releases it.
                if (!preparing) return@setOnPreparedListener
                preparing = false
                // Duration has a 1 ms floor; 8000 ms at progress 0.25 seeks to 2000 ms.
                val durationMs = preparedPlayer.duration.toLong().coerceAtLeast(1L)
                val startPosition = (durationMs * progress).toLong().coerceIn(0L, durationMs)
                preparedPlayer.seekTo(startPosition.toInt())
                preparedPlayer.start()
                startAnimation(durationMs)
            }
            player.setOnCompletionListener {
                // Progress of 1 makes the next tap restart from 0 through restartProgress.
                progress = 1f
                stopPreview()
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener { failedPlayer, _, _ ->
                if (mediaPlayer === failedPlayer) {
                    handlePlaybackFailure()
                } else {
                    failedPlayer.release()
                }
                true
            }
            player.prepareAsync()
        } catch (error: Exception) {
            handlePlaybackFailure()
        }
    }

    // Pauses but does not release, so mediaPlayer stays set; runCatching absorbs state exceptions
    // from isPlaying or pause. Clearing preparing turns a pending prepared callback into a no-op.
    private fun stopPreview() {
        animator?.cancel()
        animator = null
        mediaPlayer?.let { player ->
            runCatching {
                if (player.isPlaying) {
                    player.pause()
                }
            }
        }
        preparing = false
        playing = false
    }

    // Runs over the share of the real duration that is left, so 8000 ms from 0.25 takes 6000 ms.
    // Its timing is separate from the player, whose position is never read.
    private fun startAnimation(durationMs: Long) {
        animator?.cancel()
        playing = true
        val animationDuration =
            (durationMs * (1f - progress.coerceIn(0f, 1f)))
                .toLong()
                .coerceAtLeast(1L)
        val valueAnimator = ValueAnimator.ofFloat(progress, 1f)
        valueAnimator.duration = animationDuration
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation ->
            progress = animation.animatedValue as Float
        }
        valueAnimator.addListener(
            object : AnimatorListenerAdapter() {
                // Also runs on cancel; playing is cleared here only if the player has already
                // stopped, and otherwise completion or stop ends it.
                override fun onAnimationEnd(animation: Animator) {
                    if (!playing || mediaPlayer?.isPlaying == true) return
                    playing = false
                }
            },
        )
        valueAnimator.start()
        animator = valueAnimator
    }

    // Flags are cleared and the player released before onPlaybackError runs, so the caller sees
    // the view idle.
    private fun handlePlaybackFailure() {
        animator?.cancel()
        animator = null
        preparing = false
        playing = false
        releaseMediaPlayer()
        onPlaybackError?.invoke()
    }

    private fun releaseMediaPlayer() {
        // Nulling the field first makes later callbacks from this player fail their identity
        // checks; reset and release are guarded separately so one throwing does not skip the
        // other.
        val player = mediaPlayer
        mediaPlayer = null
        preparing = false
        runCatching { player?.reset() }
        runCatching { player?.release() }
    }

    private fun drawPlaybackIcon(
        canvas: Canvas,
        color: Int,
        density: Float,
    ) {
        paint.color = color
        val centerY = height / 2f
        // Pause glyph: two 10 dp bars at 10 dp and 15 dp from the left, clear of the waveform at
        // 27 dp.
        if (playing) {
            val barWidth = max(2f, density * 2f)
            val barHeight = density * 10f
            val left = density * 10f
            barRect.set(left, centerY - barHeight / 2f, left + barWidth, centerY + barHeight / 2f)
            canvas.drawRoundRect(barRect, barWidth / 2f, barWidth / 2f, paint)
            barRect.offset(density * 5f, 0f)
            canvas.drawRoundRect(barRect, barWidth / 2f, barWidth / 2f, paint)
            return
        }

        // Bounds run 10..19 dp across and 10 dp tall: 20..38 px by 20 px at density 2.
        val drawable = playIcon ?: return
        val iconSize = density * 10f
        val left = (density * 10f).roundToInt()
        val top = (centerY - iconSize / 2f).roundToInt()
        drawable.setBounds(left, top, (iconSize + density * 9f).roundToInt(), (centerY + iconSize / 2f).roundToInt())
        drawable.draw(canvas)
    }

    private fun drawBars(
        canvas: Canvas,
        activeColor: Int,
        density: Float,
    ) {
        // Bars step by barWidth + gap (5.76 px at density 2), and the loop stops once x passes
        // waveformEnd, so narrow views show fewer bars.
        val barWidth = max(0.96f * density, 1f)
        val gap = 1.92f * density
        val centerY = height / 2f
        val maxBarHeight = 18f * density
        val minBarHeight = 5.4f * density
        val startX = waveformStart()
        val endX = waveformEnd()
        val progressX = startX + progress * (endX - startX)
        var x = startX

        for (amplitude in WAVE_AMPLITUDES) {
            if (x > endX) break
            // Amplitude scales 18 dp with a 5.4 dp floor, so 0.2 gives 3.6 dp, raised to 5.4 dp.
            val barHeight = max(minBarHeight, amplitude * maxBarHeight)
            // Bars right of progress dim to alpha 110; at progress up to 0.001 all bars are full
            // alpha.
            val inactive = progress > 0.001f && x > progressX
            paint.color =
                Color.argb(
                    if (inactive) 110 else 255,
                    Color.red(activeColor),
                    Color.green(activeColor),
                    Color.blue(activeColor),
                )
            barRect.set(x, centerY - barHeight / 2f, x + barWidth, centerY + barHeight / 2f)
            canvas.drawRoundRect(barRect, barWidth / 2f, barWidth / 2f, paint)
            x += barWidth + gap
        }
    }

    // Drawing and scrub mapping share these bounds, so the scrubbed progress matches the drawn
    // split point.
    private fun waveformStart(): Float = 27f * resources.displayMetrics.density

    private fun waveformEnd(): Float = width - 10f * resources.displayMetrics.density

    private fun updateAccessibility() {
        contentDescription =
            context.getString(
                if (playing) {
                    R.string.me_voiceprint_preview_wave_playing_desc
                } else {
                    R.string.me_voiceprint_preview_wave_desc
                },
            )
    }

    private companion object {
        /**
         * Fixed relative heights between 0.32 and 1.00; the waveform is static and never reads the
         * audio.
         */
        val WAVE_AMPLITUDES =
            floatArrayOf(
                0.47f,
                0.60f,
                0.72f,
                1.00f,
                0.72f,
                0.76f,
                0.96f,
                0.65f,
                0.72f,
                0.60f,
                0.72f,
                0.85f,
                0.72f,
                0.47f,
                0.58f,
                0.72f,
                0.90f,
                0.65f,
                0.72f,
                0.56f,
                0.32f,
                0.55f,
                0.72f,
                0.88f,
                0.68f,
                0.58f,
                0.72f,
                0.82f,
                0.60f,
                0.72f,
                0.52f,
                0.78f,
                0.90f,
                0.72f,
                0.60f,
            )
    }
}
