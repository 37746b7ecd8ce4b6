/*
 * Draws a horizontal row of up to five overlapping colored avatars, one per stored color, each
 * painted by SpeakerAvatarView.drawAvatar. setSpeakerColors stores the colors and asks for a new
 * layout and a redraw. onMeasure sizes the width from the avatar count through widthDpForCount.
 * onDraw then shifts each avatar right by half an avatar width, so neighbours overlap and later
 * avatars cover earlier ones.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.bean.client.recording.R
import kotlin.math.roundToInt

class SpeakerAvatarStripView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    /**
     * Starts as the five default colors; after setSpeakerColors it holds one to MAX_AVATARS
     * entries and is never empty.
     */
    private var colors: List<Int> = DEFAULT_COLORS

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val avatarGlyph = requireNotNull(
        AppCompatResources.getDrawable(context, R.drawable.ic_recording_speaker_avatar_glyph)
    )

    fun setSpeakerColors(values: List<Int>) {
        colors = values.take(MAX_AVATARS).ifEmpty { DEFAULT_COLORS }
        // The measured width depends on how many colors there are, so a layout pass is needed, not
        // only a redraw.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = colors.size.coerceIn(1, MAX_AVATARS)
        val density = resources.displayMetrics.density
        val width = (widthDpForCount(count) * density).roundToInt()
        val height = (AVATAR_SIZE_DP * density).roundToInt()
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val displayColors = colors.take(MAX_AVATARS)
        val density = resources.displayMetrics.density
        // Capped at the view height so a view measured shorter than 20 dp still draws whole
        // circles, centered vertically by the translate below.
        val avatarSize = minOf(height.toFloat(), AVATAR_SIZE_DP * density)
        val stepSize = AVATAR_STEP_DP * density
        displayColors.forEachIndexed { index, color ->
            canvas.save()
            // Example: at density 2 the step is 20 px, so the third avatar (index 2) starts at x =
            // 40.
            canvas.translate(index * stepSize, (height - avatarSize) / 2f)
            SpeakerAvatarView.drawAvatar(
                canvas = canvas,
                width = avatarSize,
                height = avatarSize,
                color = color,
                fillPaint = fillPaint,
                avatarGlyph = avatarGlyph,
                glyphOverscanPx = density,
            )
            canvas.restore()
        }
    }

    companion object {
        private const val AVATAR_SIZE_DP = 20f
        private const val AVATAR_STEP_DP = AVATAR_SIZE_DP / 2f
        private const val MAX_AVATARS = 5
        private val DEFAULT_COLORS = intArrayOf(
            0xFFB642D0.toInt(),
            0xFFE14420.toInt(),
            0xFF0088FF.toInt(),
            0xFF000000.toInt(),
            0xFF6251FD.toInt(),
        ).toList()

        /**
         * Example: 3 speakers gives 20 + 2 × 10 = 30 dp; zero or negative counts give 20 dp, and
         * any count above five gives 60 dp.
         */
        fun widthDpForCount(speakerCount: Int): Int {
            val count = speakerCount.coerceIn(1, MAX_AVATARS)
            return (AVATAR_SIZE_DP + ((count - 1) * AVATAR_STEP_DP)).toInt()
        }
    }
}
