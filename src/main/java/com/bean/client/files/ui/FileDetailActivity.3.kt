package com.bean.client.files.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.shell.ui.FrostedGlassShape
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {

    private lateinit var binding: ActivityFileDetailBinding

    private var detail: ArtifactDetailEntityDto? = null
    private var exploreMode: Boolean = false

    /**
     * Clipping is turned off on every container in the chain, since any one ancestor that clips
     * would still cut off content drawn outside its bounds.
     */
    private fun allowGeneratingLoadingOverflow() {
        binding.root.clipChildren = false
        binding.generatingContainer.clipChildren = false
        binding.generatingContainer.clipToPadding = false
        binding.generatingScroll.clipChildren = false
        binding.generatingScroll.clipToPadding = false
        (binding.generatingScroll.getChildAt(0) as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }
        binding.generatingProgressContainer.clipChildren = false
        binding.generatingProgressContainer.clipToPadding = false
    }

    private fun applyPreviewContentSpacing() {
        val topPadding = if (exploreMode) dp(68) else dp(64)
        binding.previewContent.setPadding(
            binding.previewContent.paddingLeft,
            topPadding,
            binding.previewContent.paddingRight,
            binding.previewContent.paddingBottom,
        )
    }

    private fun applyGlassSurfaces() {
        // 0.5dp in pixels, for example 1.5 at density 3.
        val hairlinePx = 0.5f * resources.displayMetrics.density
        applyFrostedGlassTopIconBackground(binding.generatingBack, iconRadiusPx = dp(24))
        applyFrostedGlassTopIconBackground(
            binding.generatingActionPill,
            iconRadiusPx = dp(24),
            shape = FrostedGlassShape.RoundedRect,
        )
        applyFrostedGlassTopIconBackground(binding.detailBackButton, iconRadiusPx = dp(20))
        applyFrostedGlassTopIconBackground(binding.favoriteButton, iconRadiusPx = dp(20))
        applyFrostedGlassTopIconBackground(
            binding.detailActionPill,
            iconRadiusPx = dp(20),
            shape = FrostedGlassShape.RoundedRect,
        )
        // The menu background is applied once the menu has a size.
        binding.detailMoreMenu.doOnLayout {
            applyMoreMenuGlass(hairlinePx)
        }
    }

    private fun toggleDetailMenu() {
        // The menu never opens in explore mode.
        if (exploreMode) return
        val show = binding.detailMenuScrim.visibility != View.VISIBLE
        binding.detailMenuScrim.isVisible = show
        if (show) {
            // Rows are rebuilt on every open so they follow the current detail.
            bindDetailMenuRows()
            positionDetailMoreMenu()
            val hairlinePx = 0.5f * resources.displayMetrics.density
            // Re-position once the menu has its measured size.
            binding.detailMoreMenu.doOnLayout {
                positionDetailMoreMenu()
                applyMoreMenuGlass(hairlinePx)
            }
        }
    }

    private fun hideDetailMenu() {
        binding.detailMenuScrim.isVisible = false
    }
    private fun applyMoreMenuGlass(hairlinePx: Float) {
        applyBeanAppOpaqueSurfaceBackground(binding.detailMoreMenu, radiusPx = dp(32))
    }

    /**
     * Places the menu right-aligned under the visible action pill, or under the more button, in
     * the scrim's coordinate space, because the margins set here are read by the scrim's frame.
     */
    private fun positionDetailMoreMenu() {
        val anchor = when {
            binding.generatingActionPill.isVisible && binding.generatingActionPill.width > 0 ->
                binding.generatingActionPill
            binding.detailActionPill.isVisible && binding.detailActionPill.width > 0 ->
                binding.detailActionPill
            else ->
                binding.moreButton
        }

        val scrimLocation = IntArray(2)
        val anchorLocation = IntArray(2)
        binding.detailMenuScrim.getLocationOnScreen(scrimLocation)
        anchor.getLocationOnScreen(anchorLocation)

        // Before the first layout both widths are 0, so fallbacks stand in; the call after layout
        // corrects them.
        val menuWidth = binding.detailMoreMenu.width.takeIf { it > 0 } ?: dp(250)
        val scrimWidth = binding.detailMenuScrim.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        val inset = dp(20)
        val right = anchorLocation[0] - scrimLocation[0] + anchor.width
        // Flooring maxLeft at inset keeps coerceIn from throwing when the menu is wider than the
        // scrim minus both insets. Example: scrim 1080, menu 750 (250dp at density 3) and inset 60
        // give maxLeft 270, so an anchor right edge at 1020 yields left 270.
        val maxLeft = (scrimWidth - menuWidth - inset).coerceAtLeast(inset)
        val left = (right - menuWidth).coerceIn(inset, maxLeft)
        // The menu sits 8dp below the anchor and never higher than 52dp from the scrim top.
        val top = (anchorLocation[1] - scrimLocation[1] + anchor.height + dp(8)).coerceAtLeast(dp(52))

        (binding.detailMoreMenu.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = android.view.Gravity.TOP or android.view.Gravity.START
            leftMargin = left
            topMargin = top
            rightMargin = 0
            binding.detailMoreMenu.layoutParams = this
        }
        // Keeps the menu drawn above the scrim's other children.
        binding.detailMoreMenu.bringToFront()
    }

    private fun bindDetailMenuRows() {
        val actions = buildDetailMenuActions()
        // Clearing first stops rows from piling up across repeated opens.
        binding.detailMoreMenu.removeAllViews()
        actions.forEach { action ->
            binding.detailMoreMenu.addView(
                detailMenuRow(action),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(44),
                ),
            )
        }
    }

    private fun buildDetailMenuActions(): List<DetailMenuAction> {
        // Without an entity the menu shows no export rows, only recording and delete.
        val entity = detail ?: fallbackDetailEntity()
        val actions = mutableListOf<DetailMenuAction>()
        if (entity != null) {
            entity.menuExportFormats().forEach { format ->
                actions += DetailMenuAction(
                    iconRes = exportMenuIcon(entity, format),
                    label = exportMenuTitle(entity, format),
                    textColor = Color.parseColor("#FF1A1A1A"),
                ) { downloadCurrentArtifact(format) }
            }
        }
        actions += DetailMenuAction(
            iconRes = R.drawable.ic_files_menu_recording,
            label = getString(R.string.file_detail_view_original_recording),
            textColor = Color.parseColor("#FF1A1A1A"),
        ) { openRecordingDetailFromGenerating() }
        actions += DetailMenuAction(
            iconRes = R.drawable.ic_files_menu_trash,
            label = getString(R.string.file_detail_delete),
            textColor = ContextCompat.getColor(this, R.color.files_danger),
            onClick = ::deleteDeliverable,
        )
        return actions
    }

    private fun detailMenuRow(action: DetailMenuAction): View {
        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            isClickable = true
            isFocusable = true
            contentDescription = action.label
            foreground = selectableBorderlessItemBackground()
            setOnClickListener {
                // The menu closes before the action runs, so an action that opens other UI starts
                // with it hidden.
                hideDetailMenu()
                action.onClick()
            }
            addView(
                ImageView(this@FileDetailActivity).apply {
                    setImageResource(action.iconRes)
                    imageTintList = ColorStateList.valueOf(action.textColor)
                    // The row's contentDescription already carries the label, so the icon stays
                    // silent for accessibility.
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                LinearLayout.LayoutParams(dp(28), dp(28)),
            )
            addView(
                TextView(this@FileDetailActivity).apply {
                    text = action.label
                    includeFontPadding = false
                    setTextColor(action.textColor)
                    textSize = 17f
                    maxLines = 1
                },
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f,
                ).apply {
                    marginStart = dp(8)
                },
            )
        }
    }

    private fun selectableBorderlessItemBackground(): Drawable? {
        val typedValue = TypedValue()
        theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
        // A resourceId of 0 means the attribute did not resolve to a resource, and the row then
        // gets no ripple.
        return typedValue.resourceId.takeIf { it != 0 }?.let { ContextCompat.getDrawable(this, it) }
    }

}
