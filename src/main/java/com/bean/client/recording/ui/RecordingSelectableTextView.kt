/*
 * A text view that hides the platform's selection highlight, background, foreground, pressed,
 * activated and selected states and text classifier, and draws its own selection look through a
 * drawable in the view overlay. updateSelectionOverlay attaches that drawable only when
 * drawSelectionForeground is on, the view has a size and a layout, and a non-empty selection
 * exists. Attach, resize, selection changes and the flag's setter re-run this check, and detach
 * removes the drawable. When the drawable draws, the selected lines are painted over and their
 * text redrawn in the normal color, and the text is then drawn again in selectionForegroundColor,
 * clipped to the selection shape.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Selection
import android.util.AttributeSet
import android.view.textclassifier.TextClassifier
import androidx.appcompat.widget.AppCompatTextView

internal class RecordingSelectableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Reused for each overlay draw and reset before the layout fills it.
     */
    private val selectionPath = Path()
    /**
     * Set only while the drawable is in the overlay, so removeSelectionOverlay calls remove just
     * when it was added.
     */
    private var selectionOverlayAttached = false
    private val selectionOverlayDrawable = SelectionOverlayDrawable()

    /**
     * The setter re-runs the attach check, so turning it off takes the drawable out of the
     * overlay.
     */
    var drawSelectionForeground: Boolean = false
        set(value) {
            field = value
            updateSelectionOverlay()
            invalidate()
        }

    /**
     * Read from currentTextColor once at construction; later text color changes do not update it.
     */
    var selectionForegroundColor: Int = currentTextColor
        set(value) {
            field = value
            selectionOverlayDrawable.invalidateSelf()
            invalidate()
        }

    /**
     * Painted across the full width of the selected lines before their text is redrawn.
     */
    var selectionBackgroundEraseColor: Int = Color.WHITE
        set(value) {
            field = value
            selectionOverlayDrawable.invalidateSelf()
            invalidate()
        }

    init {
        disableTextClassifier()
        suppressSelectionBackground()
    }

    /**
     * The overlay is attached again here because detaching removed it.
     */
    override fun onAttachedToWindow() {
        disableTextClassifier()
        super.onAttachedToWindow()
        updateSelectionOverlay()
    }

    override fun onDetachedFromWindow() {
        removeSelectionOverlay()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateSelectionOverlay()
    }

    override fun draw(canvas: Canvas) {
        suppressSelectionBackground()
        super.draw(canvas)
    }

    /**
     * NO_OP is set both before and after the super call, so it stays set whatever the super call
     * changes.
     */
    override fun setTextIsSelectable(selectable: Boolean) {
        disableTextClassifier()
        super.setTextIsSelectable(selectable)
        disableTextClassifier()
        suppressSelectionBackground()
    }

    /**
     * A collapsed selection fails the attach check and removes the overlay.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        suppressSelectionBackground()
        updateSelectionOverlay()
    }

    override fun onDraw(canvas: Canvas) {
        suppressSelectionBackground()
        super.onDraw(canvas)
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
    }

    // Repaints the selected lines, then draws the selected text in the foreground color clipped to the selection.
    private fun drawSelectionOverlayContent(canvas: Canvas) {
        // drawSelectionForeground is checked again here because the drawable can still draw before
        // the next attach check runs.
        val textValue = text ?: return
        val layoutValue = layout ?: return
        val (start, end) = selectedRange(textValue) ?: return
        if (!drawSelectionForeground) return

        val startLine = layoutValue.getLineForOffset(start)
        val endLine = layoutValue.getLineForOffset(end)
        eraseSelectionLineBackground(canvas, layoutValue, textValue, startLine, endLine)

        selectionPath.reset()
        layoutValue.getSelectionPath(start, end, selectionPath)

        // Layout coordinates start at the text area, so the canvas is shifted by the padding
        // before it is clipped to the selection path.
        val saveCount = canvas.save()
        canvas.translate(totalPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
        canvas.clipPath(selectionPath)
        drawTextLines(canvas, layoutValue, textValue, startLine, endLine, selectionForegroundColor)
        canvas.restoreToCount(saveCount)
    }

    /**
     * This runs inside draw, so the checks keep the highlight, background and foreground setters
     * from running when the value is already cleared.
     */
    private fun suppressSelectionBackground() {
        if (highlightColor != Color.TRANSPARENT) {
            setHighlightColor(Color.TRANSPARENT)
        }
        if (background != null) {
            background = null
        }
        if (foreground != null) {
            foreground = null
        }
        isActivated = false
        isPressed = false
        isSelected = false
    }

    private fun updateSelectionOverlay() {
        val shouldAttach = drawSelectionForeground &&
            width > 0 &&
            height > 0 &&
            text?.let { selectedRange(it) } != null &&
            layout != null
        if (!shouldAttach) {
            removeSelectionOverlay()
            return
        }

        // The bounds cover the whole view and are set again on every attach, which keeps them
        // current after a size change.
        selectionOverlayDrawable.setBounds(0, 0, width, height)
        if (selectionOverlayAttached) {
            overlay.remove(selectionOverlayDrawable)
        }
        overlay.add(selectionOverlayDrawable)
        selectionOverlayAttached = true
        selectionOverlayDrawable.invalidateSelf()
    }

    private fun removeSelectionOverlay() {
        if (!selectionOverlayAttached) return
        overlay.remove(selectionOverlayDrawable)
        selectionOverlayAttached = false
    }

    /**
     * Returns the selection as an ordered pair clamped to the text, or null when there is no
     * selection or it is empty; for example, start 8 and end 3 in a 5-character text give 3 to 5.
     */
    private fun selectedRange(textValue: CharSequence): Pair<Int, Int>? {
        val start = Selection.getSelectionStart(textValue)
        val end = Selection.getSelectionEnd(textValue)
        if (start < 0 || end < 0 || start == end) return null
        val normalizedStart = minOf(start, end).coerceIn(0, textValue.length)
        val normalizedEnd = maxOf(start, end).coerceIn(normalizedStart, textValue.length)
        if (normalizedEnd <= normalizedStart) return null
        return normalizedStart to normalizedEnd
    }

    /**
     * The reference check skips the setter when NO_OP is already set.
     */
    private fun disableTextClassifier() {
        if (textClassifier !== TextClassifier.NO_OP) {
            setTextClassifier(TextClassifier.NO_OP)
        }
    }

    /**
     * Clears a full-width band from the top of startLine to the bottom of endLine and redraws
     * those lines in the normal text color, so the colored pass that follows sits over plain text.
     */
    private fun eraseSelectionLineBackground(
        canvas: Canvas,
        layoutValue: Layout,
        textValue: CharSequence,
        startLine: Int,
        endLine: Int,
    ) {
        val saveCount = canvas.save()
        canvas.translate(totalPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
        canvas.clipRect(
            0f,
            layoutValue.getLineTop(startLine).toFloat(),
            layoutValue.width.toFloat(),
            layoutValue.getLineBottom(endLine).toFloat(),
        )
        canvas.drawColor(selectionBackgroundEraseColor)
        drawTextLines(canvas, layoutValue, textValue, startLine, endLine, currentTextColor)
        canvas.restoreToCount(saveCount)
    }

    private fun drawTextLines(
        canvas: Canvas,
        layoutValue: Layout,
        textValue: CharSequence,
        startLine: Int,
        endLine: Int,
        color: Int,
    ) {
        // The view's own paint is borrowed and its color and background color are put back
        // afterwards, so normal text drawing is unchanged.
        val originalColor = paint.color
        val originalBackground = paint.bgColor
        paint.color = color
        paint.bgColor = Color.TRANSPARENT

        for (line in startLine..endLine) {
            val lineStart = layoutValue.getLineStart(line)
            // The visible end leaves out trailing whitespace, so lines holding only whitespace are
            // skipped.
            val lineVisibleEnd = layoutValue.getLineVisibleEnd(line).coerceAtLeast(lineStart)
            if (lineVisibleEnd <= lineStart) continue
            canvas.drawText(
                textValue,
                lineStart,
                lineVisibleEnd,
                layoutValue.getLineLeft(line),
                layoutValue.getLineBaseline(line).toFloat(),
                paint,
            )
        }

        paint.color = originalColor
        paint.bgColor = originalBackground
    }

    /**
     * Alpha and color filters are ignored and the drawable always reports itself as translucent.
     */
    private inner class SelectionOverlayDrawable : Drawable() {
        override fun draw(canvas: Canvas) {
            drawSelectionOverlayContent(canvas)
        }

        override fun setAlpha(alpha: Int) = Unit

        override fun setColorFilter(colorFilter: ColorFilter?) = Unit

        @Suppress("DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
