package com.bean.client.files.ui

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {
    private lateinit var binding: ActivityFileDetailBinding
    private var exploreMode = false
    private var fallbackPageBadges: List<String> = emptyList()

    /**
     * Switches the bottom bar to the explore preview: it hides every share, edit, retry and
     * metadata control and shows only the favorite and open buttons.
     * configureDefaultBottomActionSizing restores the default padding and height.
     */
    private fun configureExploreActions() {
        cancelShareGuidePrompt()
        binding.detailActionPill.visibility = View.GONE
        binding.favoriteButton.visibility = View.VISIBLE
        binding.detailMenuScrim.visibility = View.GONE
        binding.successShareButton.visibility = View.GONE
        binding.editTitleButton.visibility = View.GONE
        binding.moreButton.visibility = View.GONE
        binding.retryButton.visibility = View.GONE
        binding.shareButton.visibility = View.GONE
        binding.actionButtonGap.visibility = View.GONE
        binding.successTime.visibility = View.GONE
        binding.successSize.visibility = View.GONE
        binding.successMetaRow.visibility = View.GONE
        binding.openButton.visibility = View.VISIBLE
        configureOpenButtonContent(
            getString(R.string.file_detail_start_recording),
            Color.WHITE,
            null,
            includeFontPadding = false,
        )
        binding.openButton.setBackgroundResource(R.drawable.bg_file_detail_primary_cta)
        binding.actions.apply {
            setPadding(dp(14), paddingTop, dp(20), dp(10))
            // Both casts need `actions` to sit in a FrameLayout and `openButton` in a
            // LinearLayout, or updateLayoutParams throws ClassCastException.
            updateLayoutParams<FrameLayout.LayoutParams> { height = dp(70) }
        }
        binding.openButton.updateLayoutParams<LinearLayout.LayoutParams> { height = dp(40) }
        binding.openButton.setOnClickListener { openVoiceTabFromExplorePreview() }
        updateExploreFavoriteButton()
    }

    /**
     * Keeps the label's current text and color, but always hides the icon and turns font padding
     * back on, undoing the explore styling.
     */
    private fun configureDefaultBottomActionSizing() {
        binding.actions.apply {
            setPadding(dp(20), paddingTop, dp(20), dp(10))
            updateLayoutParams<FrameLayout.LayoutParams> { height = dp(74) }
        }
        binding.openButton.updateLayoutParams<LinearLayout.LayoutParams> { height = dp(40) }
        configureOpenButtonContent(
            binding.openButtonLabel.text,
            binding.openButtonLabel.currentTextColor,
            iconResId = null,
            includeFontPadding = true,
        )
    }

    private fun configureOpenButtonContent(
        text: CharSequence,
        textColor: Int,
        iconResId: Int?,
        includeFontPadding: Boolean,
    ) {
        binding.openButtonLabel.apply {
            this.text = text
            setTextColor(textColor)
            textSize = 14f
            this.includeFontPadding = includeFontPadding
        }
        binding.openButtonIcon.visibility = if (iconResId == null) View.GONE else View.VISIBLE
        binding.openButtonIcon.updateLayoutParams<LinearLayout.LayoutParams> {
            // The margin is reset to 0 without an icon so the hidden icon leaves no gap before the
            // label.
            marginEnd = if (iconResId == null) 0 else dp(6)
        }
        if (iconResId != null) binding.openButtonIcon.setImageResource(iconResId)
    }

    private fun renderExploreTags() {
        // Old tags are removed first so repeated calls never duplicate them, even when the row
        // ends up hidden.
        binding.successTags.removeAllViews()
        if (!exploreMode || fallbackPageBadges.isEmpty()) {
            binding.successTags.visibility = View.GONE
            return
        }
        binding.successTags.visibility = View.VISIBLE
        fallbackPageBadges
            .take(6)
            .forEachIndexed { index, label ->
                binding.successTags.addView(exploreTagView(label, index))
            }
    }

    private fun exploreTagView(label: String, index: Int): TextView {
        return TextView(this).apply {
            text = label
            gravity = Gravity.CENTER
            includeFontPadding = false
            maxLines = 1
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            minWidth = dp(72)
            minHeight = dp(28)
            setPadding(dp(12), 0, dp(12), 0)
            background =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // A radius far above half the 28dp height rounds both ends into a pill.
                    cornerRadius = dp(100).toFloat()
                    // Colors cycle through the 4 tints, so indexes 4 and 5 reuse the first two.
                    setColor(EXPLORE_TAG_COLORS[index % EXPLORE_TAG_COLORS.size])
                }
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(28))
        }
    }

    companion object {
        private val EXPLORE_TAG_COLORS =
            intArrayOf(
                Color.argb(15, 182, 66, 208),
                Color.argb(15, 0, 136, 255),
                Color.argb(15, 225, 68, 32),
                Color.argb(15, 98, 81, 253),
            )
    }
}
