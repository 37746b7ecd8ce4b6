/*
 * Shows a paged, refreshable list of notifications and lets the user clear them after a
 * confirmation or open each one's target. While the screen is started, the activity renders
 * `NotificationCenterViewModel` state. It also asks the view model to refresh on certain push
 * events and on every resume after the first. A tap marks the item read, may fetch the item's
 * detail when it has no direct target, and then routes through `NotificationTargetRoutePolicy` to
 * a launcher, a dialog or a snackbar. The clear confirmation is an overlay inside the layout, and
 * a back callback that is enabled only while the overlay is visible dismisses it.
 */
package com.bean.client.me.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.NotificationItemDto
import com.bean.client.me.R
import com.bean.client.me.databinding.ActivityNotificationCenterBinding
import com.bean.client.push.PushEvent
import com.bean.client.push.PushEventBus
import com.bean.client.recording.navigation.DeliverableDetailLauncher
import com.bean.client.recording.navigation.DeliverableDetailRouteArgs
import com.bean.client.recording.navigation.DeliverablesListLauncher
import com.bean.client.recording.navigation.RecordingDetailLauncher
import com.bean.client.recording.navigation.RecordingDetailRouteArgs
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanListBottomSpacing
import com.bean.client.shell.ui.BeanSnackbar
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.applyFrostedGlassGlobalSearchButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class NotificationCenterActivity : Hilt_NotificationCenterActivity() {
    private val viewModel: NotificationCenterViewModel by viewModels()
    /**
     * Built at construction time, and item taps go straight to handleNotificationClick.
     */
    private val adapter = NotificationAdapter(::handleNotificationClick)
    /**
     * Stays false until the first onResume, so only later resumes, such as returning from a screen
     * this activity opened, call refresh.
     */
    private var didResumeOnce = false
    private lateinit var binding: ActivityNotificationCenterBinding
    /**
     * Registered with this activity as the lifecycle owner, so it is removed when the activity is
     * destroyed.
     */
    private var clearDialogBackCallback: OnBackPressedCallback? = null

    @Inject
    lateinit var recordingDetailLauncher: RecordingDetailLauncher

    @Inject
    lateinit var deliverablesListLauncher: DeliverablesListLauncher

    @Inject
    lateinit var deliverableDetailLauncher: DeliverableDetailLauncher

    /**
     * Called directly by openDeliverableTask to resolve the recording id behind a deliverable.
     */
    @Inject
    lateinit var deliverablesApiService: DeliverablesApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureWindowBars()
        binding = ActivityNotificationCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applySystemBarInsets()
        applyGlassSurfaces()
        // Runs on every onCreate, including recreation after a configuration change.
        viewModel.markNotificationCenterViewed()

        binding.notificationBack.setOnClickListener { finish() }
        binding.notificationClear.setOnClickListener { showClearConfirmation() }
        binding.notificationClearOverlay.setOnClickListener { hideClearConfirmation() }
        // Consume clicks so taps on the dialog do not reach the dismissing overlay
        binding.notificationClearDialog.setOnClickListener { }
        binding.notificationClearCancel.setOnClickListener { hideClearConfirmation() }
        // The overlay closes before clearing starts, and the success snackbar appears only when
        // the view model invokes the callback.
        binding.notificationClearConfirm.setOnClickListener {
            hideClearConfirmation()
            viewModel.clearNotifications {
                BeanSnackbar.make(binding.root, R.string.notification_cleared, 0).show()
            }
        }
        // The search button only shows the no-target snackbar here.
        binding.notificationSearch.setOnClickListener {
            BeanSnackbar.make(binding.root, R.string.notification_no_target, 0).show()
        }
        // The callback starts disabled, so back finishes the activity as usual.
        // showClearConfirmation enables it, so back closes the overlay instead.
        clearDialogBackCallback =
            object : OnBackPressedCallback(false) {
                override fun handleOnBackPressed() {
                    hideClearConfirmation()
                }
            }.also { callback ->
                onBackPressedDispatcher.addCallback(this, callback)
            }
        binding.notificationRefresh.setOnRefreshListener { viewModel.refresh() }
        binding.notificationRefresh.setColorSchemeColors(Color.rgb(104, 54, 179))
        binding.notificationList.layoutManager = LinearLayoutManager(this)
        binding.notificationList.adapter = adapter
        BeanListBottomSpacing.install(binding.notificationList)
        binding.notificationList.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    // Only downward scrolls can request another page.
                    if (dy <= 0) return
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    val lastVisible = layoutManager.findLastVisibleItemPosition()
                    // With 20 items, a last visible position of 17 meets 17 >= 17 and calls
                    // loadMore. Every downward scroll event inside that range calls it again, so
                    // repeated calls are expected.
                    if (lastVisible >= adapter.itemCount - 3) {
                        viewModel.loadMore()
                    }
                }
            },
        )

        lifecycleScope.launch {
            // The collectors are cancelled on stop and restarted on start, so rendering and
            // push-driven refreshes happen only while the screen is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect { state ->
                        render(state)
                    }
                }
                // Push events of any other type are ignored.
                launch {
                    PushEventBus.events.collect { event ->
                        if (event is PushEvent.NotificationsChanged ||
                            event is PushEvent.DeliverableResult ||
                            event is PushEvent.RecordingGenerationStatus
                        ) {
                            viewModel.refresh()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (didResumeOnce) {
            viewModel.refresh()
        } else {
            didResumeOnce = true
        }
    }

    private fun configureWindowBars() {
        BeanEdgeToEdge.apply(window, true, true)
    }

    private fun applySystemBarInsets() {
        // The base paddings and margin are captured once, so each inset dispatch adds the bar
        // sizes to the original values instead of piling onto earlier results.
        val rootLeft = binding.root.paddingLeft
        val rootTop = binding.root.paddingTop
        val rootRight = binding.root.paddingRight
        val rootBottom = binding.root.paddingBottom
        val listBottom = binding.notificationList.paddingBottom
        val searchBottomMargin = (binding.notificationSearch.layoutParams as FrameLayout.LayoutParams).bottomMargin

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The root takes the left, top and right bars but keeps its own bottom. The bottom bar
            // height goes to the list padding and the search margin instead, so the list draws
            // under that bar while its last items and the button stay clear of it.
            binding.root.setPadding(
                rootLeft + bars.left,
                rootTop + bars.top,
                rootRight + bars.right,
                rootBottom,
            )
            binding.notificationList.setPadding(
                binding.notificationList.paddingLeft,
                binding.notificationList.paddingTop,
                binding.notificationList.paddingRight,
                listBottom + bars.bottom,
            )
            val params = binding.notificationSearch.layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = searchBottomMargin + bars.bottom
            binding.notificationSearch.layoutParams = params
            insets
        }
        // Requests a first dispatch so the listener runs without waiting for a later inset change.
        ViewCompat.requestApplyInsets(binding.root)
    }

    private fun applyGlassSurfaces() {
        val density = resources.displayMetrics.density
        binding.notificationBack.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.notificationClear.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.notificationSearch.applyFrostedGlassGlobalSearchButtonBackground(dp(28).toFloat())
        binding.notificationClearDialog.applyFrostedGlassDialogBackground(
            dp(34).toFloat(),
        )
    }

    private fun render(state: NotificationCenterUiState) {
        adapter.submitList(state.items)
        // The center spinner shows only when there is nothing to display; with items already
        // listed, only the swipe indicator reflects refresh.
        binding.notificationLoading.isVisible = state.loading && state.items.isEmpty()
        binding.notificationRefresh.isRefreshing = state.refreshing
        // The empty view needs loading to be false, so it can appear while a refresh with no items
        // is still running.
        binding.notificationEmpty.isVisible = !state.loading && state.items.isEmpty()
        val clearEnabled = NotificationCenterClearActionPolicy.isEnabled(state)
        binding.notificationClear.isEnabled = clearEnabled
        binding.notificationClear.alpha = if (clearEnabled) 1f else 0.45f
        // The error is consumed right after it is shown, so a later emission or a re-collection
        // after restart does not show it again.
        state.errorMessage?.let {
            BeanSnackbar.make(binding.root, it, 1).show()
            viewModel.consumeErrorMessage()
        }
    }

    private fun showClearConfirmation() {
        // Guards against calls that arrive while render has disabled the clear button.
        if (!binding.notificationClear.isEnabled) return
        binding.notificationClearOverlay.isVisible = true
        clearDialogBackCallback?.isEnabled = true
    }

    private fun hideClearConfirmation() {
        binding.notificationClearOverlay.isVisible = false
        clearDialogBackCallback?.isEnabled = false
    }

    private fun handleNotificationClick(item: NotificationItemDto) {
        // Routing uses the item passed back after marking it read, not the tapped one.
        viewModel.markNotificationRead(item) { updatedItem ->
            val id = updatedItem.notificationId?.trim().orEmpty()
            // With no direct target and a non-empty id, the detail is fetched. A dialog is allowed
            // only if the detail came back; otherwise the marked item is routed with the fallback
            // off. With an empty id, the dialog is allowed for the local item. A direct target
            // with an id routes with the fallback off.
            if (!NotificationTargetRoutePolicy.hasDirectTarget(updatedItem) && id.isNotEmpty()) {
                viewModel.loadNotificationDetail(id) { detailItem ->
                    openNotificationTarget(detailItem ?: updatedItem, allowDialogFallback = detailItem != null)
                }
                return@markNotificationRead
            }
            openNotificationTarget(updatedItem, allowDialogFallback = id.isEmpty())
        }
    }

    private fun openNotificationTarget(item: NotificationItemDto, allowDialogFallback: Boolean) {
        // Every branch shows the route's toast first and then navigates.
        when (val route = NotificationTargetRoutePolicy.routeFor(item)) {
            is NotificationTargetRoute.DeliverableDetail -> {
                showTargetToast(route.targetToast)
                openDeliverableDetail(item, route)
            }
            is NotificationTargetRoute.RecordDetail -> {
                showTargetToast(route.targetToast)
                openRecordingDetail(route.recordId, route.openGenerateTab)
            }
            is NotificationTargetRoute.DeliverableTask -> {
                showTargetToast(route.targetToast)
                openDeliverableTask(route)
            }
            is NotificationTargetRoute.DeliverablesList -> {
                showTargetToast(route.targetToast)
                deliverablesListLauncher.openDeliverablesList(this)
            }
            is NotificationTargetRoute.DetailDialog -> {
                showTargetToast(route.targetToast)
                // When the fallback is off, a dialog-only route shows the no-target snackbar
                // instead.
                if (allowDialogFallback) {
                    showNotificationDetail(item)
                } else {
                    BeanSnackbar.make(binding.root, R.string.notification_no_target, 0).show()
                }
            }
        }
    }

    private fun openDeliverableDetail(item: NotificationItemDto, route: NotificationTargetRoute.DeliverableDetail) {
        // A null or blank-padded type and creation time become trimmed strings, with empty
        // standing in for null.
        val type = item.type?.trim().orEmpty()
        val createdAt = item.createdAt?.trim().orEmpty()
        deliverableDetailLauncher.openDeliverableDetail(
            this,
            DeliverableDetailRouteArgs(
                route.deliverableId,
                route.recordId,
                type,
                item.displayTitle(),
                statusLabel(item.type),
                createdAt,
            ),
        )
    }

    private fun openDeliverableTask(route: NotificationTargetRoute.DeliverableTask) {
        // The lookup runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before it finishes.
        lifecycleScope.launch {
            val recordId =
                runCatching {
                    deliverablesApiService
                        .artifactDetail(route.deliverableId)
                        .entity
                        ?.recordId
                        .orEmpty()
                        .trim()
                }.getOrElse { error ->
                    if (error is CancellationException) throw error
                    ""
                }
            // A missing entity, a null recordId or a blank one all end up here.
            if (recordId.isEmpty()) {
                BeanSnackbar.make(binding.root, R.string.notification_no_target, 0).show()
                return@launch
            }
            // Deliverable tasks always open the recording on its generate tab.
            openRecordingDetail(recordId, openGenerateTab = true)
        }
    }

    private fun openRecordingDetail(recordId: String, openGenerateTab: Boolean) {
        recordingDetailLauncher.openRecordingDetail(
            this,
            RecordingDetailRouteArgs(
                recordId = recordId,
                openGenerateTab = openGenerateTab,
            ),
        )
    }

    private fun showTargetToast(message: String) {
        // An empty message from the route means no toast.
        if (message.isNotEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showNotificationDetail(item: NotificationItemDto) {
        // A blank display title falls back to the generic detail title string.
        val title = item.displayTitle().ifBlank { getString(R.string.notification_detail_title) }
        val body = item.displayBody()
        showBeanAppActionDialog(
            title = title,
            message = body,
            buttons =
                listOf(
                    BeanAppDialogButton(getString(android.R.string.ok)),
                ),
        )
    }

    /**
     * Case-insensitive. For example, "deliverable_failed" uppercases to a string containing FAILED
     * and gets the first label. FAILED is checked before SUCCEEDED, and any other type gives an
     * empty label.
     */
    private fun statusLabel(type: String?): String =
        when {
            type.orEmpty().uppercase().contains("FAILED") -> "生成失败"
            type.orEmpty().uppercase().contains("SUCCEEDED") -> "已生成"
            else -> ""
        }

    /**
     * Truncates toward zero; at a density of 2.75, dp(20) is 55 pixels.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        // Builds an explicit intent that callers use to start this activity.
        fun intent(context: Context): Intent = Intent(context, NotificationCenterActivity::class.java)
    }
}
