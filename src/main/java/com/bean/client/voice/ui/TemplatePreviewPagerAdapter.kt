/*
 * Builds the pages of a template preview ViewPager2 from a fixed list of candidates. The
 * activity's addTemplatePreviewPage lays out each page, using the dimensions captured when the
 * adapter is built. Every bind clears the holder's FrameLayout and builds the page again. The
 * tapped candidate keeps the selection flag it had when opened. Every other page reads the current
 * selection through isTemplatePreviewCandidateSelected.
 */
package com.bean.client.voice.ui

import android.app.Dialog
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * All sizes are pixel values computed by the caller, and the adapter passes them through
 * unchanged.
 */
internal class TemplatePreviewPagerAdapter(
    private val candidates: List<GenerateToolCandidateItem>,
    private val candidate: GenerateToolCandidateItem,
    private val clickedCandidateSelected: Boolean,
    private val activity: SelectGenerateToolActivity,
    private val tool: String,
    private val dialog: Dialog,
    private val panelWidth: Int,
    private val panelHeight: Int,
    private val panelLeft: Int,
    private val previewImageWidth: Int,
    private val buttonWidth: Int,
    private val buttonTop: Int,
) : RecyclerView.Adapter<SelectGenerateToolActivity.TemplatePreviewPageHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectGenerateToolActivity.TemplatePreviewPageHolder {
        val container = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            // Clipping is off so the panel and its elevation shadow can draw outside the page
            // container.
            clipToPadding = false
            clipChildren = false
        }
        return SelectGenerateToolActivity.TemplatePreviewPageHolder(container)
    }

    override fun onBindViewHolder(holder: SelectGenerateToolActivity.TemplatePreviewPageHolder, position: Int) {
        val item = candidates[position]
        // The clicked candidate keeps the selection state the preview was opened with.
        val selected = when {
            item.assetRefId == candidate.assetRefId -> clickedCandidateSelected
            else -> activity.isTemplatePreviewCandidateSelected(tool, item)
        }
        // A recycled holder still holds the previous page's views, so they are removed before the
        // page is built again.
        holder.container.removeAllViews()
        activity.addTemplatePreviewPage(
            page = holder.container,
            dialog = dialog,
            tool = tool,
            candidate = item,
            selected = selected,
            panelWidth = panelWidth,
            panelHeight = panelHeight,
            panelLeft = panelLeft,
            previewImageWidth = previewImageWidth,
            buttonWidth = buttonWidth,
            buttonTop = buttonTop,
        )
    }

    override fun getItemCount(): Int = candidates.size
}
