package com.bean.client.files.ui

import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesBinding
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ui.LiquidSearchPanelController
import com.bean.client.shell.ui.applyFrostedGlassGlobalSearchButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassSearchPanelBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

// Excerpt: this file shows part of the FilesListFragment class. This part covers the
// voice-search overlay, glass surfaces, back button, title lookup, swipe-to-delete,
// analytics properties and view teardown.
// Members used here, declared in other parts:
//   val appStreamingAsrRecognizer: AppStreamingAsrRecognizer
//   val binding: FragmentFilesBinding
//   val viewModel: FilesViewModel
//   private fun cancelPendingVoiceSearchStart()
@AndroidEntryPoint
class FilesListFragment : Hilt_FilesListFragment(), MainTabFragment {

    private var _binding: FragmentFilesBinding? = null
    private var searchController: LiquidSearchPanelController? = null
    private val voiceOverlayInstaller = FilesVoiceSearchOverlayInstaller()
    private val retryingDeliverableIds = mutableSetOf<String>()
    private var voiceSearchOriginalText: String = ""
    private var voiceSearchActive = false
    private var voiceSearchFinishing = false
    private var voiceSearchTouchHeld = false
    private var voiceSearchStartedByLongPress = false
    private var voiceSearchAwaitingPermission = false
    private var voiceSearchAuthGranted = false
    private var voiceSearchAuthCheckJob: Job? = null
    private var voiceSearchLoginRequiredDialog: Dialog? = null
    private var aiProcessingAuthorizationDialog: Dialog? = null
    private var deliverableExportJob: Job? = null

    private fun restoreVoiceSearchOriginalText() {
        // Does nothing once the view is destroyed, so the query is not reset either.
        if (_binding == null) return
        renderVoiceSearchText(voiceSearchOriginalText)
        viewModel.setSearchQuery(voiceSearchOriginalText)
    }

    private fun showVoiceSearchVisualState() {
        val activeBinding = _binding ?: return
        // The overlay is moved into the window's decor view so it can draw above this fragment's
        // views.
        installVoiceOverlayInWindow()
        // Cancels any running fade so it cannot overwrite the alpha set below.
        activeBinding.filesVoiceOverlay.animate().cancel()
        val wasVisible = activeBinding.filesVoiceOverlay.visibility == View.VISIBLE
        activeBinding.filesVoiceOverlay.visibility = View.VISIBLE
        // An overlay that is already showing snaps to full alpha instead of fading in again from
        // zero.
        if (wasVisible) {
            activeBinding.filesVoiceOverlay.alpha = 1f
        } else {
            activeBinding.filesVoiceOverlay.alpha = 0f
            activeBinding.filesVoiceOverlay.animate()
                .alpha(1f)
                .setDuration(180L)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
        activeBinding.filesVoiceOverlay.bringToFront()
        activeBinding.filesVoiceWaveform.setCancelling(false)
        activeBinding.filesVoiceWaveform.start()
        // Posted so the overlay is laid out in its new parent before measuring.
        activeBinding.filesVoiceOverlay.post { alignVoiceOverlayToSearchPanel() }
    }

    private fun installVoiceOverlayInWindow(): Boolean {
        val activeBinding = _binding ?: return false
        val decor = requireActivity().window.decorView as? ViewGroup ?: return false
        return voiceOverlayInstaller.install(activeBinding.filesVoiceOverlay, decor)
    }

    private fun alignVoiceOverlayToSearchPanel() {
        val activeBinding = _binding ?: return
        val searchRoot = activeBinding.filesSearchPanel
        val overlay = activeBinding.filesVoiceOverlay
        // Before layout, sizes are zero and the centre would be wrong, so alignment waits for real
        // sizes.
        if (searchRoot.width <= 0 || searchRoot.height <= 0 || overlay.width <= 0 || overlay.height <= 0) return
        val rootLocation = IntArray(2)
        val overlayLocation = IntArray(2)
        searchRoot.getLocationInWindow(rootLocation)
        overlay.getLocationInWindow(overlayLocation)
        // The wave centre is the panel's vertical middle in overlay coordinates. For example, a
        // panel top at 300, an overlay top at 0 and a height of 56 give 328.
        overlay.setWaveCenterY(rootLocation[1] - overlayLocation[1] + searchRoot.height * 0.5f)
    }

    private fun applyGlassSurfaces() {
        binding.filesBackButton.applyFrostedGlassTopIconBackground(dp(20))
        // The glass shader needs the button's laid-out size.
        binding.filesSearchButton.doOnLayout {
            it.applyFrostedGlassGlobalSearchButtonBackground(dp(28)) { waveClip ->
                GlobalSearchButtonGlassShader.updateWaveClipRectPx(waveClip)
            }
        }
        applyFrostedGlassSearchPanelBackground(binding.filesSearchPanel, binding.filesSearch)
    }

    private fun setupBackButton() {
        // The back button and the extra top spacing apply only when hosted by FilesListActivity.
        val isPushedPage = activity is FilesListActivity
        binding.filesBackButton.isVisible = isPushedPage
        if (isPushedPage) {
            (binding.filesFilterTitleContainer.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
                params.topMargin = dp(118)
                binding.filesFilterTitleContainer.layoutParams = params
            }
            binding.filesRefresh.setPadding(
                binding.filesRefresh.paddingLeft,
                dp(178),
                binding.filesRefresh.paddingRight,
                binding.filesRefresh.paddingBottom,
            )
        }
        binding.filesBackButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * The time filter is 0 to 2 and the type filter is 0 to 3. Any other pair falls back to the
     * "all" title.
     */
    private fun titleFor(timeFilter: Int, typeFilter: Int): String = when (timeFilter to typeFilter) {
        0 to 0 ->
            getString(R.string.files_title_all)
        0 to 1 ->
            getString(R.string.files_title_type_infographic)
        0 to 2 ->
            getString(R.string.files_title_type_pdf)
        0 to 3 ->
            getString(R.string.files_title_type_ppt)
        1 to 0 ->
            getString(R.string.files_title_time_week)
        1 to 1 ->
            getString(R.string.files_title_week_type_infographic)
        1 to 2 ->
            getString(R.string.files_title_week_type_pdf)
        1 to 3 ->
            getString(R.string.files_title_week_type_ppt)
        2 to 0 ->
            getString(R.string.files_title_time_month)
        2 to 1 ->
            getString(R.string.files_title_month_type_infographic)
        2 to 2 ->
            getString(R.string.files_title_month_type_pdf)
        2 to 3 ->
            getString(R.string.files_title_month_type_ppt)
        else -> getString(R.string.files_title_all)
    }

    private fun renderVoiceSearchText(text: String) {
        val activeBinding = _binding ?: return
        activeBinding.filesSearch.apply {
            // setText resets the cursor and notifies text watchers, so it is skipped when the text
            // is unchanged. The cursor always ends up at the end.
            if (this.text?.toString() != text) {
                setText(text)
            }
            setSelection(text.length)
        }
    }

    private fun attachSwipeToDelete() {
        // Swipes that start on the search panel are ignored.
        val swipeEnabledAtTouchDown = Ref.BooleanRef()
        binding.filesList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                    // Whether a swipe is allowed is decided once, at touch down, and
                    // getMovementFlags reads it for the rest of the gesture. Returning false means
                    // this listener never takes events from the list.
                    swipeEnabledAtTouchDown.element = !binding.filesSearchPanel.containsRawPoint(e)
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
        })
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int =
                makeMovementFlags(0, if (swipeEnabledAtTouchDown.element) ItemTouchHelper.LEFT else 0)

            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder): Boolean = false

            override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
                // Rebinds the swiped row at its adapter position so its view is drawn again.
                binding.filesList.adapter?.notifyItemChanged(vh.bindingAdapterPosition)
            }
        }).attachToRecyclerView(binding.filesList)
    }

    /**
     * Raw event coordinates and getLocationOnScreen are both in screen space. The right and bottom
     * edges are exclusive, and a hidden or unmeasured view never contains a point.
     */
    private fun View.containsRawPoint(event: MotionEvent): Boolean {
        if (!isShown || width <= 0 || height <= 0) return false
        val location = IntArray(2)
        getLocationOnScreen(location)
        return event.rawX >= location[0] &&
            event.rawX < location[0] + width &&
            event.rawY >= location[1] &&
            event.rawY < location[1] + height
    }

    override fun onTabDoubleTap() {
        viewModel.refresh()
    }

    private fun fileRowAnalyticsProperties(row: FileDeliverableRow): Map<String, Any> = mapOf(
        "deliverable_id" to row.item.deliverableId.orEmpty(),
        "record_id" to row.item.recordId.orEmpty(),
        "product_type" to row.item.cardType.orEmpty(),
        "file_extension" to row.item.fileName.orEmpty().substringAfterLast('.', ""),
    )

    override fun onDestroyView() {
        searchController?.dispose()
        searchController = null
        cancelPendingVoiceSearchStart()
        voiceSearchAuthCheckJob?.cancel()
        voiceSearchAuthCheckJob = null
        voiceSearchLoginRequiredDialog?.dismiss()
        voiceSearchLoginRequiredDialog = null
        appStreamingAsrRecognizer.cancel()
        voiceSearchActive = false
        voiceSearchFinishing = false
        voiceSearchTouchHeld = false
        voiceSearchStartedByLongPress = false
        voiceSearchAwaitingPermission = false
        voiceSearchAuthGranted = false
        aiProcessingAuthorizationDialog?.dismiss()
        aiProcessingAuthorizationDialog = null
        retryingDeliverableIds.clear()
        deliverableExportJob?.cancel()
        deliverableExportJob = null
        _binding?.let { activeBinding ->
            activeBinding.filesVoiceWaveform.stop()
            activeBinding.filesVoiceOverlay.animate().cancel()
            // Left at full alpha and hidden, so the next show takes the fade-in path.
            activeBinding.filesVoiceOverlay.alpha = 1f
            activeBinding.filesVoiceOverlay.visibility = View.GONE
            // The overlay lives in the decor view rather than the fragment's layout, so it has to
            // be removed explicitly or it would stay in the window.
            voiceOverlayInstaller.uninstall(activeBinding.filesVoiceOverlay)
        }
        // Cleared after all teardown that still reads the binding.
        _binding = null
        super.onDestroyView()
    }

    private fun dp(value: Int): Int {
        // Truncates toward zero, so 20 at density 2.75 gives 55.
        return (value * resources.displayMetrics.density).toInt()
    }

    private enum class FilterPanelMode {
        TIME,
        TYPE,
    }

    private data class FileActionMenuAction(
        val iconRes: Int,
        val label: String,
        val textColor: Int,
        val onClick: () -> Unit,
    )

    private companion object

}
