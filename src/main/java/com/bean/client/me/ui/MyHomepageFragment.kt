/*
 * Builds the personal homepage screen entirely in code and keeps it in step with
 * MyHomepageViewModel. onViewCreated runs collectUiState while the view is started, and render
 * clears and rebuilds the content column from each state: the address card, the metric cards, the
 * filter heading and one card per visible share record. User actions go the other way as
 * view-model calls, and the callbacks of those calls are ignored once the fragment is no longer
 * added. Popups are kept in single-instance fields and dialogs in openDialogs, so onDestroyView
 * can dismiss whatever is still open. System bar colours are set on the activity window at each
 * resume and on every dialog window after it is shown.
 */
package com.bean.client.me.ui

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.bean.client.me.R
import com.bean.client.me.domain.ShareRecord
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.applyBeanImeAwareDialogPanel
import com.bean.client.shell.ui.BeanImeSafeEditText
import com.bean.client.shell.ui.applyBeanImeMutationGuard
import com.bean.client.shell.ui.restoreBeanImeFocus
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceBackground
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceWindowBackground
import dagger.hilt.android.AndroidEntryPoint
import java.security.SecureRandom
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MyHomepageFragment : Hilt_MyHomepageFragment() {
    /**
     * Scoped to this fragment through viewModels(), so it outlives view recreation. Every user
     * action here goes to it: filter changes, opening, closing or regenerating a link, password
     * mode and homepage name. Its resulting state comes back through render.
     */
    internal val viewModel: MyHomepageViewModel by viewModels()
    /**
     * Accepts one or more characters, each a lowercase ASCII letter, digit or underscore. Names
     * are lowercased by normalizedHomepageName before matching, so uppercase input never fails
     * this check. For example "Ab_1" becomes "ab_1" and matches, while "ab-c" fails.
     */
    private val homepageNamePattern = Regex("^[a-z0-9_]+$")
    /**
     * Holds at most one share-filter popup. Its dismiss listener clears this field only while the
     * field still points at that same popup.
     */
    private var shareFilterPopup: PopupWindow? = null
    /**
     * Follows the same single-instance rule for the per-record action menu. showRecordMenuPopup
     * dismisses the old menu before storing and showing a new one.
     */
    private var recordMenuPopup: PopupWindow? = null
    /**
     * Every dialog registered through dismissWithView stays here until it is dismissed, so
     * onDestroyView can close the ones still showing.
     */
    private val openDialogs = mutableListOf<Dialog>()

    /**
     * Set in onCreateView and read by render and showShareFilterSheet, so neither may run before
     * the view exists. render switches its id between an empty id and a has-data id.
     */
    private lateinit var root: FrameLayout
    /**
     * The vertical column inside the scroll view. render clears and refills it on every state, and
     * addPlaceholderCard writes into it directly.
     */
    private lateinit var content: LinearLayout

    /**
     * Reapplies the activity window's system bar colours each time the screen resumes, not only
     * when the view is first built.
     */
    override fun onResume() {
        super.onResume()
        applyHomepageActivitySystemBars()
    }

    /**
     * Builds the view tree in code: a FrameLayout root holding a hidden marker view, the scrolling
     * content column and a back button laid over the top-left corner. The scroll view's top
     * padding of HOMEPAGE_SAFE_TOP_PADDING_DP, combined with clipToPadding, keeps scrolled content
     * from drawing in the band where the back button sits. That button spans 66dp to 106dp from
     * the top.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        root = FrameLayout(requireContext()).apply {
            // The initial id is the has-data id. The first render replaces it according to the
            // loading and record state.
            id = R.id.screen_mine_homepage_has_data_address_edited
            setBackgroundColor(homepageChromeColor())
        }
        // This marker view is GONE at 1×1 px, so it takes no layout space and is never drawn.
        root.addView(
            View(requireContext()).apply {
                id = R.id.screen_my_homepage_data_address_modified
                visibility = View.GONE
            },
            FrameLayout.LayoutParams(1, 1),
        )
        val scroll = MyHomepageScrollView(requireContext()).apply {
            id = R.id.scroll_my_homepage
            // With fillViewport off, the content column keeps its wrapped height even when it is
            // shorter than the screen.
            isFillViewport = false
            isNestedScrollingEnabled = true
            isFocusableInTouchMode = true
            overScrollMode = View.OVER_SCROLL_NEVER
            setPadding(0, dp(HOMEPAGE_SAFE_TOP_PADDING_DP), 0, 0)
            clipToPadding = true
        }
        content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // The 36dp bottom padding leaves space under the last card or placeholder when
            // scrolled to the end.
            setPadding(dp(10), 0, dp(10), dp(36))
        }
        scroll.addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        root.addView(scroll, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Added after the scroll view, so it is drawn above the scrolling content and gets touches
        // in its 40dp square first.
        root.addView(backButton(), frameParams(40, 40, left = 4, top = 66))
        // Posted, so focus is requested only after the scroll view is attached to the window.
        scroll.post { scroll.requestFocus() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // repeatOnLifecycle(STARTED) runs collectUiState while the view is at least started,
        // cancels it when the view stops and starts it again on the next start. Using
        // viewLifecycleOwner ties collection to the view rather than to the fragment, so it ends
        // in onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectUiState()
            }
        }
    }

    override fun onDestroyView() {
        // Popups and dialogs live in their own windows, so they are dismissed before the view
        // goes. The fields are nulled so that a later showShareFilterSheet does not treat a stale
        // popup as still showing.
        shareFilterPopup?.dismiss()
        shareFilterPopup = null
        recordMenuPopup?.dismiss()
        recordMenuPopup = null
        // Iterates over a copy, so removals made by each dialog's dismiss listener cannot alter
        // the list being walked. clear() then drops any entries that are left.
        openDialogs.toList().forEach { it.dismiss() }
        openDialogs.clear()
        super.onDestroyView()
    }

    /** Keeps this dialog until it is dismissed, so that onDestroyView dismisses it with the view. */
    private fun Dialog.dismissWithView() {
        openDialogs += this
        // A Dialog keeps only one dismiss listener. Setting another listener on the same dialog
        // later would therefore stop it from leaving openDialogs.
        setOnDismissListener { openDialogs.remove(this) }
    }

    /**
     * Rebuilds the whole column from scratch. The title, address card, achievement heading and
     * metric cards always appear. After them: loading with no records shows a loading placeholder.
     * Finished with no records stops after the metrics. Records present but none matching the
     * filter gives a placeholder naming the filter. Otherwise there is one card per visible
     * record. Loading while records already exist still renders the list.
     */
    internal fun render(state: MyHomepageUiState) {
        // The empty id is used only once loading has finished with no records. A loading screen
        // with no records keeps the has-data id.
        root.id = if ((!state.loading && state.records.isEmpty())) {
            R.id.screen_mine_homepage_empty
        } else {
            R.id.screen_mine_homepage_has_data_address_edited
        }
        content.removeAllViews()

        addTitle(content, "我的主页", 20f)
        addAddressCard(content, state)
        addSectionTitle(content, "分享成就", 18)
        addMetricCards(content, state)

        // While the first load runs, the filter heading is not shown, because it only appears once
        // records exist.
        if (state.loading && state.records.isEmpty()) {
            addPlaceholderCard("正在加载分享记录...")
            return
        }
        // Finished loading with nothing to list: only the address and metric cards remain,
        // matching the empty root id set above.
        if (state.records.isEmpty()) return

        addShareSectionTitle(content, state)
        // visibleRecords is the filtered list. The filter heading is added before this check, so
        // the user can still switch filters when the current one matches nothing.
        if (state.visibleRecords.isEmpty()) {
            addPlaceholderCard("暂无${state.filter.label}")
            return
        }
        // The homepage name and domain are passed down so each card's action menu can build its
        // share link from them.
        addShareCards(
            content,
            state.visibleRecords,
            state.detail?.homepageName,
            state.detail?.homepageDomain,
        )
    }

    /**
     * navigateUp pops this destination from the navigation back stack. The frosted background
     * radius of dp(20) is half the 40dp size given in onCreateView, which makes the button a
     * circle.
     */
    private fun backButton(): ImageView {
        return ImageView(requireContext()).apply {
            background = ContextCompat.getDrawable(requireContext(), R.drawable.me_account_back_bg)
            setImageResource(com.bean.client.shell.R.drawable.ic_shell_back)
            scaleType = ImageView.ScaleType.CENTER
            contentDescription = getString(R.string.notification_back)
            isClickable = true
            isFocusable = true
            setOnClickListener { findNavController().navigateUp() }
            applyFrostedGlassTopIconBackground(dp(20).toFloat())
        }
    }

    /**
     * Builds a fixed 28dp-tall single title row whose text size is given in sp by the caller.
     */
    private fun addTitle(content: LinearLayout, value: String, sizeSp: Float) {
        content.addView(
            TextView(requireContext()).apply {
                text = value
                gravity = Gravity.CENTER_VERTICAL
                includeFontPadding = false
                setTextColor(Color.parseColor("#FF121212"))
                textSize = sizeSp
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(28)),
        )
    }

    /**
     * Shows the homepage management URL in a single-line card. The card is clickable, and an edit
     * icon is added, only when canEditHomepageName is true. Both the card and the icon open
     * showHomepageEditSheet with the state captured at this render, and the next render replaces
     * them.
     */
    private fun addAddressCard(content: LinearLayout, state: MyHomepageUiState) {
        val addressUrl = homepageUrl(state)
        val hasHomepage = state.canEditHomepageName
        val layout = FrameLayout(requireContext()).apply {
            background = roundedBackground(Color.WHITE, 20)
            isClickable = hasHomepage
            isFocusable = hasHomepage
            if (hasHomepage) {
                setOnClickListener { showHomepageEditSheet(state) }
            }
        }
        val addressText = TextView(requireContext()).apply {
            id = R.id.tab_mine_homepage_empty_mine_homepage_https_homepage_name_wucais
            text = addressUrl
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(Color.BLACK)
            textSize = 16f
        }
        // The right margin grows from 16dp to 48dp when the 20dp edit icon, with its 16dp end
        // margin, sits at the right edge. Long URLs are then ellipsized before they reach the
        // icon.
        layout.addView(
            addressText,
            frameParams(
                width = FrameLayout.LayoutParams.MATCH_PARENT,
                height = FrameLayout.LayoutParams.MATCH_PARENT,
                left = 16,
                right = if (hasHomepage) 48 else 16,
            ),
        )
        if (hasHomepage) {
            layout.addView(
                ImageView(requireContext()).apply {
                    // The icon gets a different id depending on whether records exist, though its
                    // behaviour is the same in both cases.
                    id = if (state.records.isEmpty()) {
                        R.id.btn_mine_homepage_empty_edit
                    } else {
                        R.id.profile_homepage_edit_button
                    }
                    setImageResource(R.drawable.ic_me_nickname_edit)
                    alpha = 0.88f
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    contentDescription = "修改主页"
                    isClickable = true
                    isFocusable = true
                    setOnClickListener { showHomepageEditSheet(state) }
                },
                FrameLayout.LayoutParams(dp(20), dp(20)).apply {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    rightMargin = dp(16)
                },
            )
        }
        // The card is 62dp tall and sits 10dp below the page title.
        content.addView(
            layout,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(62)).apply {
                topMargin = dp(10)
            },
        )
    }

    /**
     * Builds a fixed 22dp single-line heading. topMarginDp is converted to pixels here. The view
     * is returned so callers can adjust it after it is added.
     */
    private fun addSectionTitle(content: LinearLayout, value: String, topMarginDp: Int): TextView {
        val view = TextView(requireContext()).apply {
            text = value
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            setTextColor(Color.BLACK)
            textSize = 16f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        content.addView(
            view,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(22)).apply {
                topMargin = dp(topMarginDp)
            },
        )
        return view
    }

    /**
     * Builds a 128×44dp tap target holding the current filter label and a chevron. Tapping it
     * opens showShareFilterSheet, which finds this frame by its id to use as the popup anchor. The
     * inner row is neither clickable nor focusable, so taps fall through to the frame.
     */
    private fun addShareSectionTitle(content: LinearLayout, state: MyHomepageUiState) {
        val titleButton = FrameLayout(requireContext()).apply {
            id = R.id.tv_share_14
            isClickable = true
            isFocusable = true
            contentDescription = state.filter.label
            // The filter in this state is captured at render time. It decides which row of the
            // popup is marked selected.
            setOnClickListener { showShareFilterSheet(state.filter) }
        }
        val titleRow = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isClickable = false
            isFocusable = false
        }
        titleRow.addView(
            TextView(requireContext()).apply {
                text = state.filter.label
                gravity = Gravity.CENTER_VERTICAL
                includeFontPadding = false
                setTextColor(Color.BLACK)
                textSize = 16f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT),
        )
        titleRow.addView(
            ImageView(requireContext()).apply {
                setImageResource(R.drawable.ic_my_homepage_share_chevron_down)
                contentDescription = null
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                // The chevron is hidden from accessibility. The frame's contentDescription already
                // announces the filter label.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            },
            LinearLayout.LayoutParams(dp(12), dp(12)).apply {
                marginStart = dp(4)
            },
        )
        titleButton.addView(titleRow, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(44)))
        content.addView(
            titleButton,
            LinearLayout.LayoutParams(dp(128), dp(44)).apply {
                topMargin = dp(9)
            },
        )
    }

    /**
     * Builds two rows of metric cards from state.detail. A null detail or a null count shows 0
     * through formatCount, and a null rate shows 0% through formatRate. The first row holds two
     * 121dp cards and the second three 128dp cards. Each card takes an equal share of the width
     * through weight 1, with 6dp end margins between cards.
     */
    private fun addMetricCards(content: LinearLayout, state: MyHomepageUiState) {
        val detail = state.detail
        val firstRow = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        // Uses totalOpenCount when it is present and falls back to totalPvCount only when it is
        // null.
        val totalViews = detail?.totalOpenCount ?: detail?.totalPvCount
        firstRow.addView(
            metricCard("浏览次数", "分享链接累计打开次数", formatCount(totalViews), "#FFB642D0"),
            LinearLayout.LayoutParams(0, dp(121), 1f).apply { marginEnd = dp(6) },
        )
        firstRow.addView(
            metricCard(
                "有效浏览次数",
                "停留时长达到 10 秒的次数",
                formatCount(detail?.totalEffectiveViewCount),
                "#FFB642D0",
            ),
            LinearLayout.LayoutParams(0, dp(121), 1f),
        )
        content.addView(
            firstRow,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(121)).apply {
                topMargin = dp(14)
            },
        )

        val secondRow = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        secondRow.addView(
            metricCard("浏览人数", "分享链接累计浏览人数", formatCount(detail?.totalUvCount), "#FF0088FF"),
            LinearLayout.LayoutParams(0, dp(128), 1f).apply { marginEnd = dp(6) },
        )
        secondRow.addView(
            metricCard(
                "有效浏览人数",
                "停留时长达到 10 秒的浏览人数",
                formatCount(detail?.totalEffectiveUvCount),
                "#FF0088FF",
            ),
            LinearLayout.LayoutParams(0, dp(128), 1f).apply { marginEnd = dp(6) },
        )
        secondRow.addView(
            metricCard("网页曝光率", "有效浏览次数 / 浏览次数", formatRate(detail?.webExposureRate), "#FF523BD9"),
            LinearLayout.LayoutParams(0, dp(128), 1f),
        )
        content.addView(
            secondRow,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(128)).apply {
                topMargin = dp(6)
            },
        )
    }

    private fun metricCard(title: String, subtitle: String, value: String, color: String): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(14), dp(16), dp(10), dp(12))
            background = roundedBackground(Color.parseColor(color), 26)
            addView(
                TextView(requireContext()).apply {
                    text = title
                    includeFontPadding = false
                    ellipsize = TextUtils.TruncateAt.END
                    isSingleLine = true
                    maxLines = 1
                    setTextColor(Color.WHITE)
                    textSize = 14f
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(20)),
            )
            addView(
                TextView(requireContext()).apply {
                    text = subtitle
                    includeFontPadding = false
                    maxLines = 2
                    setTextColor(Color.parseColor("#80FFFFFF"))
                    textSize = 12f
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f).apply {
                    topMargin = dp(4)
                },
            )
            addView(
                TextView(requireContext()).apply {
                    text = value
                    gravity = Gravity.BOTTOM
                    includeFontPadding = false
                    setTextColor(Color.WHITE)
                    textSize = 28f
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(34)),
            )
        }
    }

    /**
     * Adds one card per record in list order, each 10dp below the previous one. The active flag,
     * tag rows and metrics text are computed for each record before its card is built.
     */
    private fun addShareCards(
        content: LinearLayout,
        records: List<ShareRecord>,
        homepageName: String?,
        homepageDomain: String?,
    ) {
        records.forEach { record ->
            val active = isActive(record)
            val tagGroups = buildShareTags(record)
            // Two or more tag rows give a 202dp minimum card height, and a single row gives 164dp.
            // shareCard reuses the same value to choose the metrics margin.
            val tagHeight = if (tagGroups.size > 1) 202 else 164
            val metrics = buildMetrics(record)
            content.addView(
                shareCard(record, active, tagGroups, metrics, homepageName, homepageDomain, tagHeight),
                shareCardLayout(10),
            )
        }
    }

    /**
     * Builds one record card: a 28dp top band with the status mark, title and more button, then
     * one row per tag group, then the metrics line. Inactive records use dimmer colours for the
     * title, tags and metrics. minimumHeight only sets a floor, so the card grows with its
     * content.
     */
    private fun shareCard(
        record: ShareRecord,
        active: Boolean,
        tagGroups: List<List<String>>,
        metrics: String,
        homepageName: String?,
        homepageDomain: String?,
        tagHeight: Int,
    ): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            minimumHeight = dp(tagHeight)
            setPadding(dp(14), dp(16), dp(14), dp(14))
            background = roundedBackground(Color.WHITE, 26)

            val top = FrameLayout(requireContext())
            top.addView(
                statusMark(active),
                FrameLayout.LayoutParams(dp(18), dp(18)).apply {
                    leftMargin = 0
                    topMargin = dp(6)
                },
            )
            top.addView(
                TextView(requireContext()).apply {
                    // The title is trimmed, and a null or blank title falls back to a default
                    // title.
                    text = record.title?.trim().orEmpty().ifEmpty { "分享标题" }
                    gravity = Gravity.CENTER_VERTICAL
                    includeFontPadding = false
                    ellipsize = TextUtils.TruncateAt.END
                    isSingleLine = true
                    maxLines = 1
                    setTextColor(Color.parseColor(if (active) "#FF000000" else "#80000000"))
                    textSize = 16f
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                },
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(22)).apply {
                    // The left margin clears the 18dp status mark, and the right margin clears the
                    // 24dp more button at the end.
                    leftMargin = dp(26)
                    rightMargin = dp(34)
                    topMargin = dp(4)
                },
            )
            val moreButton = ImageView(requireContext()).apply {
                setImageResource(R.drawable.ic_my_homepage_more_horizontal)
                scaleType = ImageView.ScaleType.CENTER
                imageTintList = ColorStateList.valueOf(Color.BLACK)
                isClickable = true
                isFocusable = true
                contentDescription = "更多操作"
                // The button itself is passed as the anchor, so the menu is positioned relative to
                // this card's button.
                setOnClickListener {
                    showRecordActionsMenu(this, record, homepageName, homepageDomain)
                }
            }
            top.addView(
                moreButton,
                FrameLayout.LayoutParams(dp(24), dp(24), Gravity.END).apply {
                    rightMargin = dp(2)
                    topMargin = 0
                },
            )
            addView(top, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(28)))

            // The first tag row sits 10dp below the top band and later rows 6dp below the previous
            // one. Inside a row, every tag after the first gets a 6dp start margin.
            tagGroups.forEachIndexed { index, group ->
                val row = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                }
                group.forEachIndexed { itemIndex, tag ->
                    row.addView(
                        tagView(tag, active),
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(28)).apply {
                            if (itemIndex > 0) marginStart = dp(6)
                        },
                    )
                }
                addView(
                    row,
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(28)).apply {
                        topMargin = if (index == 0) dp(10) else dp(6)
                    },
                )
            }

            addView(
                TextView(requireContext()).apply {
                    text = metrics
                    includeFontPadding = false
                    setTextColor(Color.parseColor(if (active) "#80000000" else "#66000000"))
                    textSize = 14f
                    setLineSpacing(dp(2).toFloat(), 1f)
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    // The margin is 10dp when the card uses the taller multi-row height of 202dp,
                    // and 8dp otherwise.
                    topMargin = dp(if (tagHeight > 164) 10 else 8)
                },
            )
        }
    }

    /**
     * Shows a check icon for active links and a minus icon for closed ones. The icon is excluded
     * from accessibility.
     */
    private fun statusMark(active: Boolean): ImageView {
        return ImageView(requireContext()).apply {
            setImageResource(
                if (active) R.drawable.ic_my_homepage_status_check
                else R.drawable.ic_my_homepage_status_minus,
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Builds a single-line pill with 12dp side padding. GradientDrawable clamps the 100dp radius
     * to half the 28dp row height, so both ends are fully round. The colours switch between tinted
     * and grey depending on active.
     */
    private fun tagView(value: String, active: Boolean): TextView {
        return TextView(requireContext()).apply {
            text = value
            gravity = Gravity.CENTER
            includeFontPadding = false
            ellipsize = TextUtils.TruncateAt.END
            isSingleLine = true
            maxLines = 1
            setPadding(dp(12), 0, dp(12), 0)
            background = roundedBackground(
                Color.parseColor(if (active) "#1AB642D0" else "#0A000000"),
                100,
            )
            setTextColor(Color.parseColor(if (active) "#FFB642D0" else "#80000000"))
            textSize = 14f
        }
    }

    /**
     * Writes into the content field directly rather than taking a column parameter, so it always
     * lands in the main column as a 120dp card 10dp below the previous view.
     */
    private fun addPlaceholderCard(message: String) {
        content.addView(
            TextView(requireContext()).apply {
                text = message
                gravity = Gravity.CENTER
                includeFontPadding = false
                background = roundedBackground(Color.WHITE, 26)
                setTextColor(Color.parseColor("#80000000"))
                textSize = 14f
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(120)).apply {
                topMargin = dp(10)
            },
        )
    }

    /**
     * Opens the bottom sheet for renaming the homepage. It does nothing when editing is not
     * allowed or an update is already in flight in the given state. The field starts with the
     * current name selected, and each edit refreshes the domain preview, the inline prompt and the
     * submit button. Submit validates locally, skips an unchanged name, then calls
     * viewModel.updateHomepageName and handles its result only while the fragment is added.
     */
    private fun showHomepageEditSheet(state: MyHomepageUiState) {
        if (!state.canEditHomepageName || state.updatingHomepage) return
        // This flag is shared by the submit handler, the view-model callback and
        // renderSubmittingState. It blocks repeated submits while a request is pending.
        var submitting = false
        // Holds the trimmed current name, or "homepage_name" when there is none. It prefills the
        // field and is compared, lowercased, against the submitted name.
        val slug = state.detail?.homepageName?.trim().orEmpty().ifEmpty { "homepage_name" }
        val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            // Registered before the content is built, so onDestroyView also closes this sheet if
            // the view goes while it is open.
            dismissWithView()
        }
        // Declared outside the panel builder so the clear button, the watcher and the post block
        // after showBottomSheet can all reach the field.
        lateinit var nameEdit: BeanImeSafeEditText
        val panel = bottomSheetPanel(R.id.sheet_my_homepage_edit).apply {
            addView(sheetGrip(), gripLayout())

            val titleRow = FrameLayout(requireContext())
            titleRow.addView(
                sheetTitle("修改我的主页").apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                },
                frameParams(
                    width = FrameLayout.LayoutParams.MATCH_PARENT,
                    height = 30,
                    left = 0,
                    top = 0,
                    right = 44,
                ),
            )
            titleRow.addView(
                ImageView(requireContext()).apply {
                    applyBeanAppDialogCloseIconStyle()
                    contentDescription = getString(R.string.me_homepage_sheet_close)
                    setOnClickListener { dialog.dismiss() }
                },
                FrameLayout.LayoutParams(dp(44), dp(44), Gravity.END or Gravity.CENTER_VERTICAL).apply {
                    marginEnd = dp(5)
                },
            )
            addView(titleRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)))

            addView(
                TextView(requireContext()).apply {
                    text = getString(R.string.me_homepage_edit_subtitle)
                    gravity = Gravity.TOP
                    includeFontPadding = false
                    setTextColor(Color.parseColor("#80000000"))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    maxLines = 2
                    setLineSpacing(dp(2).toFloat(), 1f)
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40)).apply {
                    topMargin = dp(4)
                },
            )
            addView(
                View(requireContext()).apply {
                    setBackgroundColor(Color.parseColor("#0A000000"))
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)).apply {
                    topMargin = dp(10)
                },
            )

            val input = FrameLayout(requireContext()).apply {
                background = ContextCompat.getDrawable(requireContext(), R.drawable.me_nickname_dialog_input_bg)
            }
            nameEdit = BeanImeSafeEditText(requireContext()).apply {
                setText(slug)
                selectAll()
                isSingleLine = true
                inputType = android.text.InputType.TYPE_CLASS_TEXT
                // The field accepts up to 64 characters, while the live and submit checks allow at
                // most 20 after trimming. Longer input is shown and flagged rather than cut.
                filters = arrayOf(InputFilter.LengthFilter(64))
                includeFontPadding = false
                setTextColor(Color.BLACK)
                hint = getString(R.string.me_homepage_name_hint)
                setHintTextColor(Color.parseColor("#80000000"))
                textSize = 14f
                setPadding(0, 0, 0, 0)
                setBackgroundColor(Color.TRANSPARENT)
                setTextCursorDrawable(
                    GradientDrawable().apply {
                        setColor(Color.BLACK)
                        setSize(dp(2), dp(24))
                    },
                )
                // One shared transparent 1×1dp drawable replaces all three text selection handles,
                // so no handle is drawn.
                val transparentSelectionHandle: Drawable = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    setSize(dp(1), dp(1))
                }
                setTextSelectHandle(transparentSelectionHandle)
                setTextSelectHandleLeft(transparentSelectionHandle)
                setTextSelectHandleRight(transparentSelectionHandle)
            }
            input.addView(
                nameEdit,
                frameParams(
                    width = FrameLayout.LayoutParams.MATCH_PARENT,
                    height = FrameLayout.LayoutParams.MATCH_PARENT,
                    left = 16,
                    right = 40,
                ),
            )
            val clearButton = ImageView(requireContext()).apply {
                id = R.id.rect_create_mine_omepage_name_cancel_1kncmw
                setImageResource(com.bean.client.shell.R.drawable.ic_shell_dialog_close)
                imageTintList = ColorStateList.valueOf(Color.parseColor("#33000000"))
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                contentDescription = getString(R.string.me_homepage_name_clear)
                isClickable = true
                isFocusable = true
                setOnClickListener {
                    // Clearing fires afterTextChanged, which resets the preview to the default
                    // name, hides the prompt and restyles the button. Focus is then restored while
                    // the dialog is still showing.
                    nameEdit.text?.clear()
                    nameEdit.restoreBeanImeFocus({ dialog.isShowing })
                }
            }
            input.addView(
                clearButton,
                FrameLayout.LayoutParams(dp(20), dp(20), Gravity.END or Gravity.CENTER_VERTICAL).apply {
                    rightMargin = dp(12)
                },
            )
            addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)).apply {
                topMargin = dp(14)
            })

            // The prompt takes the remaining width through weight, and the fixed 110dp notice
            // stays on the right. The whole row is hidden for the Default prompt.
            val promptRow = LinearLayout(requireContext()).apply {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
            }
            val promptText = TextView(requireContext()).apply {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                includeFontPadding = false
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
                textSize = 12f
            }
            val onceHint = TextView(requireContext()).apply {
                text = "仅可修改一次"
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                includeFontPadding = false
                setTextColor(Color.parseColor("#FFE14420"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
            promptRow.addView(
                promptText,
                LinearLayout.LayoutParams(0, dp(22), 1f),
            )
            promptRow.addView(onceHint, LinearLayout.LayoutParams(dp(110), dp(22)))
            // The prompt row stays hidden while there is nothing to warn about.
            fun renderPrompt(prompt: HomepageNamePrompt) {
                // Each prompt kind gets its own view id, so every prompt state can be addressed
                // separately.
                promptText.id = homepageNamePromptId(prompt)
                promptText.text = homepageNamePromptText(prompt)
                promptRow.visibility = if (prompt == HomepageNamePrompt.Default) View.GONE else View.VISIBLE
                promptText.setTextColor(
                    if (prompt == HomepageNamePrompt.Default) {
                        Color.parseColor("#80000000")
                    } else {
                        Color.parseColor("#FFE14420")
                    },
                )
            }
            // Rendered once with Default, so the row starts hidden until an edit or a submit
            // raises a problem.
            renderPrompt(HomepageNamePrompt.Default)
            addView(promptRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(22)).apply {
                topMargin = dp(3)
            })

            addView(
                TextView(requireContext()).apply {
                    text = "完整域名预览："
                    gravity = Gravity.CENTER_VERTICAL
                    includeFontPadding = false
                    setTextColor(Color.parseColor("#80000000"))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(20)).apply {
                    topMargin = dp(4)
                },
            )
            val domainPreview = TextView(requireContext()).apply {
                gravity = Gravity.CENTER_VERTICAL
                includeFontPadding = false
                setTextColor(Color.parseColor("#FFB642D0"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            // Always shows a URL: blank input falls back to "homepage_name" after trimming and
            // lowercasing, and no domain is passed.
            fun renderPreview(rawName: String) {
                val previewName = normalizedHomepageName(rawName).ifBlank { "homepage_name" }
                domainPreview.text = HomepageUrlFormatter.managementUrl(
                    homepageName = previewName,
                    homepageDomain = null,
                )
            }
            // The initial preview comes from the prefilled text, because the watcher is attached
            // later and only fires on changes.
            renderPreview(nameEdit.text?.toString().orEmpty())
            addView(
                domainPreview,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(20)),
            )

            val submitButton = FrameLayout(requireContext()).apply {
                id = R.id.btn_update_my_homepage_name
                isClickable = true
                isFocusable = true
                background = roundedBackground(Color.BLACK, 30)
            }
            val submitText = TextView(requireContext()).apply {
                gravity = Gravity.CENTER
                includeFontPadding = false
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            val submitIcon = ImageView(requireContext()).apply {
                setImageResource(R.drawable.me_homepage_action_arrow)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                contentDescription = null
            }
            val submitContent = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(
                    submitText,
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT),
                )
                addView(
                    submitIcon,
                    LinearLayout.LayoutParams(dp(12), LinearLayout.LayoutParams.MATCH_PARENT).apply {
                        leftMargin = dp(10)
                    },
                )
            }
            submitButton.addView(
                submitContent,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    gravity = Gravity.CENTER
                },
            )

            // The button is only highlighted once the input holds a non-blank name.
            fun renderSubmittingState() {
                // While a request is pending the button is disabled, drawn at 0.55 alpha and shows
                // an in-progress label. Both flips of the submitting flag call this method.
                submitButton.isEnabled = !submitting
                submitButton.alpha = if (submitting) 0.55f else 1f
                submitText.text = if (submitting) "修改中" else "修改我的主页"
                // Input made only of spaces counts as empty, matching the trimmed name that would
                // be submitted.
                val hasName = nameEdit.text?.toString()?.trim()?.isNotEmpty() == true
                val contentColor = if (hasName) Color.WHITE else Color.BLACK
                submitButton.background = roundedBackground(
                    if (hasName) Color.BLACK else Color.parseColor("#0A000000"),
                    30,
                )
                submitText.setTextColor(contentColor)
                submitIcon.imageTintList = ColorStateList.valueOf(contentColor)
            }

            // Every change re-runs the preview, the live prompt and the button styling in that
            // order, so all three always follow the current text.
            nameEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(editable: Editable?) {
                    val rawName = editable?.toString().orEmpty()
                    renderPreview(rawName)
                    renderPrompt(homepageNameLivePrompt(rawName))
                    renderSubmittingState()
                }
            })
            nameEdit.applyBeanImeMutationGuard { dialog.isShowing }

            submitButton.setOnClickListener {
                // Ignores taps while a request is pending, in addition to the disabled state set
                // by renderSubmittingState.
                if (submitting) return@setOnClickListener
                val rawName = nameEdit.text?.toString().orEmpty()
                // Checks after trimming and lowercasing: a length outside 4..20 shows TooLong,
                // even for names shorter than 4, and then any character outside [a-z0-9_] shows
                // FormatUnsupported. For example "  ABC " becomes "abc" of length 3 and gives
                // TooLong, and "my-page" gives FormatUnsupported.
                val prompt = homepageNameSubmitPrompt(rawName)
                if (prompt != null) {
                    renderPrompt(prompt)
                    return@setOnClickListener
                }
                val newName = normalizedHomepageName(rawName)
                // Both sides are lowercased with Locale.US, so submitting "Shop_01" when the
                // current name is "shop_01" only toasts that nothing changed and sends no request.
                if (newName == slug.lowercase(Locale.US)) {
                    toast("主页名未变化")
                    return@setOnClickListener
                }
                submitting = true
                renderSubmittingState()
                // The callback may arrive after the view is gone. The isAdded check drops it then,
                // and onDestroyView has already dismissed the sheet.
                viewModel.updateHomepageName(newName) { result ->
                    if (!isAdded) return@updateHomepageName
                    submitting = false
                    renderSubmittingState()
                    // Success toasts the new URL and closes the sheet, while every failure keeps
                    // the sheet open. An Occupied name opens a separate message dialog over the
                    // sheet. Length and Format errors reuse the inline prompts. Unknown shows
                    // result.message as a toast.
                    when (result) {
                        is HomepageSetupResult.Success -> {
                            toast(getString(R.string.me_homepage_update_success, homepageSuccessUrl(result)))
                            dialog.dismiss()
                        }
                        is HomepageSetupResult.Failure -> {
                            val promptByError = when (result.error) {
                                HomepageSetupError.Occupied -> HomepageNamePrompt.Occupied
                                HomepageSetupError.Length -> HomepageNamePrompt.TooLong
                                HomepageSetupError.Format -> HomepageNamePrompt.FormatUnsupported
                                HomepageSetupError.Unknown -> null
                            }
                            if (promptByError != null) {
                                if (promptByError == HomepageNamePrompt.Occupied) {
                                    showHomepageNameOccupiedDialog()
                                } else {
                                    renderPrompt(promptByError)
                                }
                            } else {
                                toast(result.message)
                            }
                        }
                    }
                }
            }
            // Styles the button once for the prefilled text before the panel is shown.
            renderSubmittingState()
            addView(
                submitButton,
                LinearLayout.LayoutParams(dp(190), dp(40)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = dp(14)
                },
            )
        }
        // This sheet uses a fixed 336dp panel height and a tinted overlay. The other sheets wrap
        // their content over the default overlay.
        showBottomSheet(dialog, panel, 336, Color.parseColor("#294D4C62"))
        // Posted, so focus and select-all happen after the dialog window is showing. ADJUST_RESIZE
        // then lets the window shrink when the keyboard opens.
        nameEdit.post {
            nameEdit.requestFocus()
            nameEdit.selectAll()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * Shows a message with a single OK button. The edit sheet stays open underneath it.
     */
    private fun showHomepageNameOccupiedDialog() {
        requireContext().showBeanAppActionDialog(
            message = getString(R.string.me_homepage_name_occupied_dialog_message),
            buttons = listOf(
                BeanAppDialogButton(getString(android.R.string.ok)),
            ),
        )
    }

    /**
     * Works as a toggle: a call while the popup is showing only dismisses it. Otherwise a
     * 226dp-wide popup lists every MyHomepageShareFilter entry in declaration order under the
     * section title. Choosing an entry closes the popup and hands the filter to the view model,
     * whose next state re-renders the list.
     */
    private fun showShareFilterSheet(selected: MyHomepageShareFilter) {
        if (shareFilterPopup?.isShowing == true) {
            shareFilterPopup?.dismiss()
            return
        }
        // A missing anchor means the section title was not rendered because there are no records,
        // so nothing is shown.
        val anchor = root.findViewById<View>(R.id.tv_share_14) ?: return
        val panel = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(10), dp(8), dp(10), dp(8))
            isClickable = true
            isFocusable = true
            applyBeanAppOpaqueSurfaceBackground(dp(32).toFloat())
        }
        MyHomepageShareFilter.entries.forEach { filter ->
            val row = shareFilterMenuRow(filter, selected = filter == selected) {
                shareFilterPopup?.dismiss()
                viewModel.setFilter(filter)
            }
            panel.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)))
        }
        // The focusable popup takes touches and the back key while open, and isOutsideTouchable
        // lets a touch outside it dismiss it.
        val popup = PopupWindow(panel, dp(226), LinearLayout.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            elevation = dp(18).toFloat()
            applyBeanAppOpaqueSurfaceWindowBackground(panel)
            // The identity check keeps the dismissal of an older popup from clearing a newer one
            // stored in the field.
            setOnDismissListener {
                if (shareFilterPopup === this) shareFilterPopup = null
            }
        }
        shareFilterPopup = popup
        // Moves the popup 14dp left of the anchor and 8dp above the anchor's bottom edge, since 6
        // − 14 = −8. At density 2 that is x −28px and y 12 − 28 = −16px.
        val horizontalOffset = dp(14)
        val verticalOffset = dp(6) - horizontalOffset
        popup.showAsDropDown(anchor, -horizontalOffset, verticalOffset)
    }

    /**
     * Builds one 44dp row per filter: an empty 24dp leading space, then the label. The ripple
     * foreground comes from the theme, and the row's selected state follows the current filter.
     */
    private fun shareFilterMenuRow(
        filter: MyHomepageShareFilter,
        selected: Boolean,
        onClick: () -> Unit,
    ): View {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isClickable = true
            isFocusable = true
            contentDescription = filter.label
            foreground = selectableItemBackground()
            setOnClickListener { onClick() }
            isSelected = selected

            addView(
                View(requireContext()),
                LinearLayout.LayoutParams(dp(24), dp(24)),
            )
            addView(
                TextView(requireContext()).apply {
                    text = filter.label
                    gravity = Gravity.CENTER_VERTICAL
                    includeFontPadding = false
                    setTextColor(Color.parseColor("#FF121212"))
                    textSize = 16f
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
                    marginStart = dp(8)
                },
            )
        }
    }

    /**
     * Resolves the record's share URL, active state and normalized password mode. It then asks
     * MyHomepageShareActionPolicy which actions apply and turns each spec into a menu row anchored
     * at the card's more button.
     */
    private fun showRecordActionsMenu(
        anchor: View,
        record: ShareRecord,
        homepageName: String?,
        homepageDomain: String?,
    ) {
        val shareUrl = shareUrl(record, homepageName, homepageDomain)
        val active = isActive(record)
        val passwordMode = normalizedPasswordMode(record.passwordMode)
        val actions = MyHomepageShareActionPolicy.actions(
            active = active,
            passwordMode = passwordMode,
        ).map { spec ->
            spec.toRecordMenuAction(record, shareUrl, passwordMode)
        }
        // An empty action list shows nothing but still dismisses any record menu that was open.
        showRecordMenuPopup(anchor, actions)
    }

    /**
     * Maps a policy spec to a row. Only the two password actions receive fixed view ids. Modify
     * opens the settings dialog in PERSISTENT mode prefilled with the current password. Set goes
     * through showPasswordSettingsDialogForSetAction, so one-time links fetch their password
     * first.
     */
    private fun MyHomepageRecordActionSpec.toRecordMenuAction(
        record: ShareRecord,
        shareUrl: String,
        passwordMode: String,
    ): RecordMenuAction {
        return RecordMenuAction(
            label = label,
            icon = icon,
            viewId = when (type) {
                MyHomepageRecordActionType.ModifyPassword -> R.id.item_item_24
                MyHomepageRecordActionType.SetPassword -> R.id.item_item_20
                else -> View.NO_ID
            },
            onClick = {
                when (type) {
                    MyHomepageRecordActionType.CopyLink -> copyText("分享链接", shareUrl)
                    MyHomepageRecordActionType.CopyLinkAndPassword ->
                        copyLinkAndPassword(record, shareUrl, passwordMode)
                    MyHomepageRecordActionType.ModifyPassword ->
                        showPasswordSettingsDialog(record, "修改密码", "PERSISTENT", record.currentPassword)
                    MyHomepageRecordActionType.SetPassword ->
                        showPasswordSettingsDialogForSetAction(record, "设置密码", passwordMode)
                    MyHomepageRecordActionType.ReopenLink -> viewModel.reopenLink(record)
                    MyHomepageRecordActionType.CloseLink -> viewModel.closeLink(record)
                }
            },
        )
    }

    /**
     * ONE_TIME links first ask the view model for a usable password and copy only after a success.
     * A failure toasts result.message, and any other result type does nothing. Every other mode
     * copies with the record's current password straight away.
     */
    private fun copyLinkAndPassword(record: ShareRecord, shareUrl: String, passwordMode: String) {
        when (passwordMode) {
            "ONE_TIME" -> viewModel.ensurePasswordForCopy(record) { result ->
                if (!isAdded) return@ensurePasswordForCopy
                if (result is MyHomepagePasswordEnsureResult.Success) {
                    copyLinkAndPassword(shareUrl, result.password)
                } else if (result is MyHomepagePasswordEnsureResult.Failure) {
                    toast(result.message)
                }
            }
            else -> {
                copyLinkAndPassword(shareUrl, record.currentPassword)
            }
        }
    }

    /**
     * A null or blank password falls back to copying only the link. Otherwise the link and the
     * trimmed password are copied on two lines under a combined clip label.
     */
    private fun copyLinkAndPassword(shareUrl: String, password: String?) {
        val resolvedPassword = password?.trim()?.takeIf { it.isNotEmpty() }
        if (resolvedPassword == null) {
            copyText("分享链接", shareUrl)
            return
        }
        copyText("分享链接和密码", "${shareUrl}\n访问密码：${resolvedPassword}")
    }

    /**
     * Replaces any open record menu; an empty action list only closes the old one. Rows are 40dp
     * each. The popup height comes from MyHomepageRecordMenuVisualSpec for the action count, while
     * the width is a fixed 250dp.
     */
    private fun showRecordMenuPopup(anchor: View, actions: List<RecordMenuAction>) {
        recordMenuPopup?.dismiss()
        if (actions.isEmpty()) return
        val panel = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(10), dp(16), dp(10))
            isClickable = true
            isFocusable = true
            applyBeanAppOpaqueSurfaceBackground(dp(32).toFloat())
        }
        actions.forEach { action ->
            panel.addView(
                recordMenuRow(action),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40)),
            )
        }
        val popupWidth = dp(250)
        val popupHeight = dp(MyHomepageRecordMenuVisualSpec.heightDp(actions.size))
        val popup = PopupWindow(panel, popupWidth, popupHeight, true).apply {
            isOutsideTouchable = true
            applyBeanAppOpaqueSurfaceWindowBackground(panel)
            elevation = dp(18).toFloat()
            setOnDismissListener {
                // The identity check keeps a late dismissal of a replaced menu from clearing the
                // newer menu stored in the field.
                if (recordMenuPopup === this) recordMenuPopup = null
            }
        }
        recordMenuPopup = popup
        val horizontalOffset = dp(14)
        // Places the popup above the anchor and towards its left. At density 2 with a 48px anchor
        // and a 500px popup, x = 48 − 500 + 12 − 28 = −468, which puts the popup's right edge 16px
        // left of the anchor's right edge. y = −48 − 8 − 28 = −84, so the top sits 36px above the
        // anchor's top. PopupWindow may still shift it to stay on screen.
        val xOffset = anchor.width - popupWidth + dp(6) - horizontalOffset
        val yOffset = -anchor.height + dp(-4) - horizontalOffset
        popup.showAsDropDown(anchor, xOffset, yOffset)
    }

    /**
     * The popup is dismissed before the action runs, so an action that opens a dialog does so with
     * the menu already closed. Only rows whose viewId is not NO_ID get an id.
     */
    private fun recordMenuRow(action: RecordMenuAction): View {
        return LinearLayout(requireContext()).apply {
            if (action.viewId != View.NO_ID) {
                id = action.viewId
            }
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            isClickable = true
            isFocusable = true
            setPadding(0, 0, 0, 0)
            background = selectableItemBackground()
            setOnClickListener {
                recordMenuPopup?.dismiss()
                action.onClick()
            }

            addView(
                MyHomepageRecordMenuIconView(requireContext(), action.icon),
                LinearLayout.LayoutParams(dp(20), dp(20)).apply {
                    marginStart = dp(16)
                    marginEnd = dp(12)
                },
            )
            addView(
                TextView(requireContext()).apply {
                    text = action.label
                    gravity = Gravity.CENTER_VERTICAL
                    includeFontPadding = false
                    setTextColor(Color.parseColor("#FF1A1A1A"))
                    textSize = 17f
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f),
            )
        }
    }

    /**
     * Resolves the theme's selectableItemBackground with references followed. A resourceId of 0
     * means the attribute did not resolve to a resource, so null is returned and the caller sets
     * no ripple.
     */
    private fun selectableItemBackground(): Drawable? {
        val typedValue = TypedValue()
        requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        if (typedValue.resourceId == 0) return null
        return ContextCompat.getDrawable(requireContext(), typedValue.resourceId)
    }

    /**
     * Bottom sheet of actions for an open link in persistent password mode. Copy rows and the view
     * row leave the sheet open. Rows that open another dialog or change the link dismiss the sheet
     * first.
     */
    private fun showPersistentPasswordSheet(record: ShareRecord, shareUrl: String) {
        val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            dismissWithView()
        }
        val panel = bottomSheetPanel(R.id.sheet_my_homepage_password_persistent).apply {
            addView(sheetGrip(), gripLayout())
            addView(sheetHeader(orDefaultTitle(record.title), dialog), sheetTitleLayout())
            addView(actionRow("复制链接") { copyText("分享链接", shareUrl) }, actionLayout())
            // Only a non-blank current password adds the combined copy row, and the password is
            // trimmed before it is copied.
            record.currentPassword?.trim()?.takeIf { it.isNotEmpty() }?.let { password ->
                addView(
                    actionRow("复制链接和密码") {
                        copyText("分享链接和密码", "${shareUrl}\n访问密码：${password}")
                    },
                    actionLayout(),
                )
            }
            addView(actionRow("查看分享页") { openUrl(shareUrl) }, actionLayout())
            addView(
                actionRow("修改密码", viewId = R.id.item_item_24) {
                    dialog.dismiss()
                    showPasswordSettingsDialog(record, "修改密码", "PERSISTENT", record.currentPassword)
                },
                actionLayout(),
            )
            addView(
                actionRow("关闭密码") {
                    dialog.dismiss()
                    // Closing the password reuses the settings dialog with mode NONE, so it opens
                    // with the password switch off.
                    showPasswordSettingsDialog(record, "设置密码", "NONE")
                },
                actionLayout(),
            )
            addView(
                actionRow("关闭链接", danger = true) {
                    dialog.dismiss()
                    viewModel.closeLink(record)
                },
                actionLayout(),
            )
            addView(
                actionRow("重新生成链接") {
                    dialog.dismiss()
                    viewModel.regenerateLink(record)
                },
                actionLayout(),
            )
        }
        showBottomSheet(dialog, panel)
    }

    /**
     * Has the same layout as the persistent sheet, but the set-password row depends on
     * passwordMode. ONE_TIME fetches the existing password first through
     * showPasswordSettingsDialogForSetAction. Any other mode opens the settings dialog in
     * PERSISTENT with a fresh random password.
     */
    private fun showGeneralPasswordSheet(record: ShareRecord, shareUrl: String, passwordMode: String) {
        val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            dismissWithView()
        }
        val panel = bottomSheetPanel(R.id.sheet_my_homepage_password_general).apply {
            addView(sheetGrip(), gripLayout())
            addView(sheetHeader(orDefaultTitle(record.title), dialog), sheetTitleLayout())
            addView(actionRow("复制链接") { copyText("分享链接", shareUrl) }, actionLayout())
            record.currentPassword?.trim()?.takeIf { it.isNotEmpty() }?.let { password ->
                addView(
                    actionRow("复制链接和密码") {
                        copyText("分享链接和密码", "${shareUrl}\n访问密码：${password}")
                    },
                    actionLayout(),
                )
            }
            addView(actionRow("查看分享页") { openUrl(shareUrl) }, actionLayout())
            if (passwordMode == "ONE_TIME") {
                addView(
                    actionRow("设置密码", viewId = R.id.item_item_20) {
                        dialog.dismiss()
                        showPasswordSettingsDialogForSetAction(record, "设置密码", passwordMode)
                    },
                    actionLayout(),
                )
            } else {
                addView(
                    actionRow("设置密码", viewId = R.id.item_item_20) {
                        dialog.dismiss()
                        showPasswordSettingsDialog(record, "设置密码", "PERSISTENT")
                    },
                    actionLayout(),
                )
            }
            addView(
                actionRow("关闭链接", danger = true) {
                    dialog.dismiss()
                    viewModel.closeLink(record)
                },
                actionLayout(),
            )
            addView(
                actionRow("重新生成链接") {
                    dialog.dismiss()
                    viewModel.regenerateLink(record)
                },
                actionLayout(),
            )
        }
        showBottomSheet(dialog, panel)
    }

    /**
     * Sheet for a closed link, offering to view the closed page, optionally reopen the link, or
     * regenerate it. Rows that change the link dismiss the sheet before calling the view model.
     */
    private fun showClosedRecordSheet(record: ShareRecord, shareUrl: String) {
        val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            dismissWithView()
        }
        val panel = bottomSheetPanel(R.id.sheet_my_homepage_closed).apply {
            addView(sheetGrip(), gripLayout())
            addView(sheetHeader(orDefaultTitle(record.title), dialog), sheetTitleLayout())
            addView(actionRow("查看关闭页") { openUrl(shareUrl) }, actionLayout())
            // A null close type counts as empty, so reopening is offered unless the type equals
            // REGENERATED, ignoring case.
            val closeType = record.linkCloseType.orEmpty()
            if (!closeType.equals("REGENERATED", ignoreCase = true)) {
                addView(
                    actionRow("重新开启链接") {
                        dialog.dismiss()
                        viewModel.reopenLink(record)
                    },
                    actionLayout(),
                )
            }
            addView(
                actionRow("重新生成链接") {
                    dialog.dismiss()
                    viewModel.regenerateLink(record)
                },
                actionLayout(),
            )
        }
        showBottomSheet(dialog, panel)
    }

    /**
     * For ONE_TIME it fetches the existing password and lets MyHomepagePasswordDialogPolicy derive
     * the dialog's initial mode and password. A null result from the policy shows a retry toast
     * instead. Other modes open the dialog in PERSISTENT with a random password. The callback is
     * dropped once the fragment is no longer added.
     */
    private fun showPasswordSettingsDialogForSetAction(
        record: ShareRecord,
        title: String,
        currentPasswordMode: String,
    ) {
        if (currentPasswordMode == "ONE_TIME") {
            viewModel.ensurePasswordForCopy(record) { result ->
                if (!isAdded) return@ensurePasswordForCopy
                if (result is MyHomepagePasswordEnsureResult.Success) {
                    val dialogDefaults = MyHomepagePasswordDialogPolicy.fromEnsuredPassword(result)
                    if (dialogDefaults == null) {
                        toast("分享密码获取失败，请稍后重试")
                        return@ensurePasswordForCopy
                    }
                    showPasswordSettingsDialog(
                        record = record,
                        title = title,
                        initialMode = dialogDefaults.initialMode,
                        initialPassword = dialogDefaults.initialPassword,
                    )
                } else if (result is MyHomepagePasswordEnsureResult.Failure) {
                    toast(result.message)
                }
            }
        } else {
            showPasswordSettingsDialog(
                record = record,
                title = title,
                initialMode = "PERSISTENT",
            )
        }
    }

    /**
     * Shows a centred 300dp dialog with an on/off switch, a choice between persistent and
     * one-time, and a six-character input. The local enabled and mode variables hold the choice,
     * and nothing is sent before confirm. Confirm with the switch off sends NONE. With it on, the
     * input must match PASSWORD_PATTERN after trimming and uppercasing, and then the chosen mode
     * and password are sent.
     */
    private fun showPasswordSettingsDialog(
        record: ShareRecord,
        title: String,
        initialMode: String,
        initialPassword: String? = null,
    ) {
        val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            dismissWithView()
        }
        // Any mode that normalizes to something other than NONE starts with the switch on. For
        // example "persistent" or "ONE_TIME" turn it on, while "" or "none" leave it off.
        var enabled = normalizedPasswordMode(initialMode) != "NONE"
        // Only an exact "ONE_TIME" preselects one-time. Everything else, NONE included, preselects
        // PERSISTENT for when the switch is turned on.
        var mode = if (initialMode == "ONE_TIME") "ONE_TIME" else "PERSISTENT"
        // A given password is trimmed and uppercased. When it is absent or blank, a random
        // six-character candidate is used, so the input is never empty when the dialog first
        // shows.
        val randomPassword = initialPassword
            ?.trim()
            ?.uppercase(Locale.ROOT)
            .orEmpty()
            .ifEmpty { randomPasswordCandidate() }

        // Inside this method this local root hides the fragment's root field. Tapping this
        // backdrop dismisses the dialog, while the clickable panel absorbs taps on itself.
        val root = FrameLayout(requireContext()).apply {
            id = R.id.dialog_mine_4
            setBackgroundColor(Color.parseColor("#26000000"))
            setOnClickListener { dialog.dismiss() }
        }
        val panel = LinearLayout(requireContext()).apply {
            id = R.id.dialog_mine_4_glass
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(20), dp(16), dp(14))
            elevation = dp(18).toFloat()
            isClickable = true
            isFocusable = true
            applyFrostedGlassDialogBackground(dp(34).toFloat())
        }
        panel.addView(
            TextView(requireContext()).apply {
                text = title
                gravity = Gravity.CENTER_VERTICAL
                includeFontPadding = false
                setTextColor(Color.parseColor("#FF121212"))
                textSize = 16f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(22)).apply {
                marginStart = dp(4)
                marginEnd = dp(4)
            },
        )
        val statusToggle = passwordStatusSwitch(enabled)
        panel.addView(
            LinearLayout(requireContext()).apply {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                addView(
                    TextView(requireContext()).apply {
                        text = "密码状态"
                        gravity = Gravity.CENTER_VERTICAL
                        includeFontPadding = false
                        setTextColor(Color.parseColor("#FF121212"))
                        textSize = 14f
                    },
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
                        marginStart = dp(4)
                    },
                )
                addView(statusToggle, LinearLayout.LayoutParams(dp(64), dp(28)))
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(28)).apply {
                topMargin = dp(16)
            },
        )

        val modeSection = LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
        }
        // These views are filled by the passwordModeOption callbacks below. updateModeUi must not
        // run before both options are built, or reading them throws.
        lateinit var persistentRadio: FrameLayout
        lateinit var oneTimeRadio: FrameLayout
        lateinit var persistentText: TextView
        lateinit var oneTimeText: TextView
        fun updateModeUi() {
            val persistent = mode == "PERSISTENT"
            updateRadioIndicator(persistentRadio, persistent)
            updateRadioIndicator(oneTimeRadio, !persistent)
            persistentText.setTextColor(Color.parseColor(if (persistent) "#FF121212" else "#8A121212"))
            oneTimeText.setTextColor(Color.parseColor(if (persistent) "#8A121212" else "#FF121212"))
        }
        // Tapping an option only changes mode and restyles both radios and labels. The switch
        // state is untouched.
        modeSection.addView(
            passwordModeOption("永久密码") { radio, text ->
                persistentRadio = radio
                persistentText = text
            }.apply {
                setOnClickListener {
                    mode = "PERSISTENT"
                    updateModeUi()
                }
            },
            LinearLayout.LayoutParams(dp(108), dp(20)).apply { marginEnd = dp(26) },
        )
        modeSection.addView(
            passwordModeOption("一次性密码") { radio, text ->
                oneTimeRadio = radio
                oneTimeText = text
            }.apply {
                setOnClickListener {
                    mode = "ONE_TIME"
                    updateModeUi()
                }
            },
            LinearLayout.LayoutParams(dp(130), dp(20)),
        )
        panel.addView(
            modeSection,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(20)).apply {
                topMargin = dp(16)
            },
        )

        // AllCaps and a six-character LengthFilter limit typing, and the visible-password
        // variation shows the characters in plain text. Confirm still trims and uppercases before
        // validating.
        val passwordEdit = EditText(requireContext()).apply {
            setText(randomPassword)
            selectAll()
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            isSingleLine = true
            filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(6))
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
                android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            setPadding(dp(12), 0, dp(12), 0)
            setTextColor(Color.parseColor("#FF121212"))
            textSize = 18f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            background = null
        }
        val passwordInputFrame = FrameLayout(requireContext()).apply {
            background = roundedBackground(Color.parseColor("#0A000000"), 16)
            addView(
                passwordEdit,
                frameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, left = 14, right = 44),
            )
            addView(
                TextView(requireContext()).apply {
                    text = "×"
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    isClickable = true
                    isFocusable = true
                    contentDescription = "清空密码"
                    background = roundedBackground(Color.parseColor("#26787880"), 10)
                    setTextColor(Color.WHITE)
                    textSize = 14f
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                    // Clears the field, so a confirm without new input fails the pattern check and
                    // shows the toast.
                    setOnClickListener { passwordEdit.text?.clear() }
                },
                FrameLayout.LayoutParams(dp(20), dp(20), Gravity.END or Gravity.CENTER_VERTICAL).apply {
                    rightMargin = dp(14)
                },
            )
        }
        panel.addView(
            passwordInputFrame,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)).apply {
                topMargin = dp(14)
            },
        )

        // The cancel and confirm buttons share the row equally through weight 1, with a 10dp gap
        // between them.
        val actions = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        actions.addView(
            dialogButton("取消", selected = false) { dialog.dismiss() },
            LinearLayout.LayoutParams(0, dp(48), 1f).apply { marginEnd = dp(10) },
        )
        actions.addView(
            dialogButton("确定", selected = true) {
                // With the switch off, whatever is in the field is ignored and mode NONE is sent.
                if (!enabled) {
                    viewModel.setPasswordMode(record, "NONE")
                    dialog.dismiss()
                    return@dialogButton
                }
                val password = passwordEdit.text?.toString()?.trim()?.uppercase(Locale.ROOT).orEmpty()
                if (!PASSWORD_PATTERN.matches(password)) {
                    toast("请输入 6 位数字或字母密码")
                    return@dialogButton
                }
                viewModel.setPasswordMode(record, mode, password)
                dialog.dismiss()
            },
            LinearLayout.LayoutParams(0, dp(48), 1f),
        )
        panel.addView(
            actions,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)).apply {
                topMargin = dp(20)
            },
        )

        // Toggling shows or hides the mode choice and the input together. When turning on, it
        // refocuses and selects the input after the next layout.
        statusToggle.setOnClickListener {
            enabled = !enabled
            updatePasswordStatusSwitch(statusToggle, enabled)
            modeSection.visibility = if (enabled) View.VISIBLE else View.GONE
            passwordInputFrame.visibility = if (enabled) View.VISIBLE else View.GONE
            updateModeUi()
            if (enabled) {
                passwordEdit.post {
                    passwordEdit.requestFocus()
                    passwordEdit.selectAll()
                    dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                }
            }
        }

        // Applies the initial switch state to the same views the toggle listener updates, so both
        // paths produce the same layout.
        updatePasswordStatusSwitch(statusToggle, enabled)
        modeSection.visibility = if (enabled) View.VISIBLE else View.GONE
        passwordInputFrame.visibility = if (enabled) View.VISIBLE else View.GONE
        updateModeUi()
        val panelLayout = FrameLayout.LayoutParams(dp(300), FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        root.addView(panel, panelLayout)
        // The window is adjusted only after show(): transparent background, no dim, full-screen
        // size and tinted bars. The translucent backdrop view supplies the shading.
        dialog.setContentView(root)
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            tintHomepageDialogSystemBars(this)
        }
        root.applyBeanImeAwareDialogPanel(panel)
        // The input is focused on open only when the dialog starts with the switch on.
        if (enabled) {
            passwordEdit.post {
                passwordEdit.requestFocus()
                passwordEdit.selectAll()
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }

    /**
     * Builds a track with a white 39×24dp rounded thumb inset 2dp from its top-left corner. The
     * track colour comes from updatePasswordStatusSwitch, both here and on each toggle.
     */
    private fun passwordStatusSwitch(enabled: Boolean): FrameLayout {
        return FrameLayout(requireContext()).apply {
            id = R.id.cb_toggle_switch_2
            isClickable = true
            isFocusable = true
            contentDescription = "密码状态"
            updatePasswordStatusSwitch(this, enabled)

            addView(
                View(requireContext()).apply {
                    background = roundedBackground(Color.WHITE, 100)
                },
                FrameLayout.LayoutParams(dp(39), dp(24)).apply {
                    leftMargin = dp(2)
                    topMargin = dp(2)
                },
            )
        }
    }

    /**
     * Replaces the whole track background with green when enabled and grey otherwise.
     * GradientDrawable clamps the 100dp radius to a pill.
     */
    private fun updatePasswordStatusSwitch(switchView: FrameLayout, enabled: Boolean) {
        switchView.background = roundedBackground(
            if (enabled) {
                Color.parseColor("#FF34C759")
            } else {
                Color.parseColor("#4D3C3C43")
            },
            100,
        )
    }

    /**
     * Places the label before a 20dp radio frame. bindViews runs synchronously before the method
     * returns, handing both views to the caller so they can be restyled later.
     */
    private fun passwordModeOption(label: String, bindViews: (FrameLayout, TextView) -> Unit): LinearLayout {
        return LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
            isClickable = true
            isFocusable = true
            val radio = FrameLayout(requireContext())
            val text = TextView(requireContext()).apply {
                this.text = label
                includeFontPadding = false
                gravity = Gravity.CENTER_VERTICAL
                textSize = 15f
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            addView(text, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(24)).apply { marginEnd = dp(10) })
            addView(radio, LinearLayout.LayoutParams(dp(20), dp(20)))
            bindViews(radio, text)
        }
    }

    /**
     * Builds a grey pill text button that runs onClick on every tap.
     */
    private fun dialogButton(value: String, selected: Boolean, onClick: () -> Unit): TextView {
        return TextView(requireContext()).apply {
            text = value
            gravity = Gravity.CENTER
            includeFontPadding = false
            isClickable = true
            isFocusable = true
            setTextColor(Color.parseColor("#FF121212"))
            textSize = 16f
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            background = roundedBackground(Color.parseColor("#29787880"), 100)
            setOnClickListener { onClick() }
        }
    }

    /**
     * Rebuilds the indicator on each call: it removes the children, sets the outline ring and adds
     * a 12dp filled dot only when selected. Repeated calls therefore never stack dots.
     */
    private fun updateRadioIndicator(indicator: FrameLayout, selected: Boolean) {
        indicator.removeAllViews()
        indicator.background = ovalStroke(if (selected) "#33B642D0" else "#26000000")
        if (selected) {
            indicator.addView(
                View(requireContext()).apply {
                    background = roundedBackground(Color.parseColor("#FFB642D0"), 100)
                },
                FrameLayout.LayoutParams(dp(12), dp(12), Gravity.CENTER),
            )
        }
    }

    /**
     * The shared container for bottom sheets is clickable, so taps on it do not reach the overlay
     * behind it, which dismisses on click.
     */
    private fun bottomSheetPanel(panelId: Int): LinearLayout {
        return LinearLayout(requireContext()).apply {
            id = panelId
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(6), dp(16), dp(20))
            elevation = dp(16).toFloat()
            isClickable = true
            isFocusable = true
            applyFrostedGlassDialogBackground(dp(26).toFloat())
        }
    }

    /**
     * A 45×4dp handle, sized by gripLayout. No drag behaviour is attached to it here.
     */
    private fun sheetGrip(): View {
        return View(requireContext()).apply {
            background = roundedBackground(Color.parseColor("#1A000000"), 2)
        }
    }

    private fun sheetTitle(value: String): TextView {
        return TextView(requireContext()).apply {
            text = value
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(Color.BLACK)
            textSize = 18f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }

    /**
     * The title keeps a 44dp end margin, leaving room for the 44dp close button that dismisses the
     * given dialog.
     */
    private fun sheetHeader(value: String, dialog: Dialog): FrameLayout {
        return FrameLayout(requireContext()).apply {
            addView(
                sheetTitle(value),
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(30)).apply {
                    marginEnd = dp(44)
                },
            )
            addView(
                ImageView(requireContext()).apply {
                    applyBeanAppDialogCloseIconStyle()
                    contentDescription = getString(R.string.me_homepage_sheet_close)
                    setOnClickListener { dialog.dismiss() }
                },
                FrameLayout.LayoutParams(dp(44), dp(44), Gravity.END or Gravity.CENTER_VERTICAL).apply {
                    marginEnd = dp(5)
                },
            )
        }
    }

    /**
     * Trailing text, when present, follows the label after four spaces in the same TextView.
     * Danger rows use the red text colour. The id is set to viewId unconditionally, NO_ID
     * included.
     */
    private fun actionRow(label: String, trailing: String? = null, danger: Boolean = false, viewId: Int = View.NO_ID, onClick: () -> Unit): TextView {
        return TextView(requireContext()).apply {
            id = viewId
            text = if (trailing == null) label else "$label    $trailing"
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            isClickable = true
            isFocusable = true
            setTextColor(Color.parseColor(if (danger) "#FFE14420" else "#FF121212"))
            textSize = 16f
            setOnClickListener { onClick() }
        }
    }

    private fun gripLayout(): LinearLayout.LayoutParams {
        // The handle is centred and followed by a 15dp gap before the sheet header.
        return LinearLayout.LayoutParams(dp(45), dp(4)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            bottomMargin = dp(15)
        }
    }

    private fun sheetTitleLayout(): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44))
    }

    private fun actionLayout(): LinearLayout.LayoutParams {
        // Each sheet action row is 52dp tall and full width.
        return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(52))
    }

    private fun shareCardLayout(topMarginDp: Int): LinearLayout.LayoutParams {
        // Cards wrap their height, so the minimumHeight set in shareCard decides the smallest
        // card.
        return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(topMarginDp)
        }
    }

    // Sizes and margins are in dp; a negative size means MATCH_PARENT.
    private fun frameParams(width: Int, height: Int, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): FrameLayout.LayoutParams {
        // Any negative value, WRAP_CONTENT included, becomes MATCH_PARENT. For example, at density
        // 3 frameParams(40, 40, left = 4, top = 66) gives 120×120px with a 12px left margin and a
        // 198px top margin.
        val convertedWidth = when {
            width < 0 -> FrameLayout.LayoutParams.MATCH_PARENT
            else -> dp(width)
        }
        val convertedHeight = when {
            height < 0 -> FrameLayout.LayoutParams.MATCH_PARENT
            else -> dp(height)
        }
        return FrameLayout.LayoutParams(convertedWidth, convertedHeight).apply {
            leftMargin = dp(left)
            topMargin = dp(top)
            rightMargin = dp(right)
            bottomMargin = dp(bottom)
        }
    }

    /**
     * The radius is given in dp. GradientDrawable clamps a radius larger than half the shorter
     * side, which is how the 100dp pills work.
     */
    private fun roundedBackground(color: Int, radiusDp: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = dp(radiusDp).toFloat()
        }
    }

    /**
     * A transparent oval with a 1dp ring. color is a hex string parsed on every call.
     */
    private fun ovalStroke(color: String): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.TRANSPARENT)
            setStroke(dp(1), Color.parseColor(color))
        }
    }

    /**
     * Wraps the panel in a full-window overlay, pinned to the bottom with 10dp side margins. The
     * overlay colour shades the screen, and a tap on it dismisses the dialog. A null panelHeightDp
     * wraps the content. The inset listener is installed before the overlay becomes the content.
     * The window is made transparent, undimmed and full-size after show().
     */
    private fun showBottomSheet(
        dialog: Dialog,
        panel: View,
        panelHeightDp: Int? = null,
        overlayColor: Int = Color.parseColor("#1A000000"),
    ) {
        val overlay = FrameLayout(requireContext()).apply {
            id = R.id.screen_mine_homepage
            setBackgroundColor(overlayColor)
            setOnClickListener { dialog.dismiss() }
        }
        val panelHeight = if (panelHeightDp == null) {
            FrameLayout.LayoutParams.WRAP_CONTENT
        } else {
            dp(panelHeightDp)
        }
        val panelLayout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, panelHeight).apply {
            gravity = Gravity.BOTTOM
            leftMargin = dp(10)
            rightMargin = dp(10)
            bottomMargin = dp(0)
        }
        overlay.addView(panel, panelLayout)
        // From here on, the panel's margins follow the system bars and the keyboard instead of the
        // fixed margins set above.
        overlay.applyBottomSheetSystemBarInsets(panel)
        dialog.setContentView(overlay)
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            tintHomepageDialogSystemBars(this)
        }
    }

    /**
     * Gives each prompt kind its own id so each state can be told apart in the view tree.
     */
    private fun homepageNamePromptId(prompt: HomepageNamePrompt): Int {
        return when (prompt) {
            HomepageNamePrompt.Default -> R.id.tv_homepage_name
            HomepageNamePrompt.Occupied -> R.id.tv_name_5
            HomepageNamePrompt.TooLong -> R.id.tv_text_1f8nl_2
            HomepageNamePrompt.FormatUnsupported -> R.id.tv_text_1f8nl_3
        }
    }

    private fun homepageNamePromptText(prompt: HomepageNamePrompt): String {
        return when (prompt) {
            // Default reuses the field's hint text, though the row is hidden for Default.
            HomepageNamePrompt.Default -> getString(R.string.me_homepage_name_hint)
            HomepageNamePrompt.Occupied -> getString(R.string.me_homepage_name_occupied)
            HomepageNamePrompt.TooLong -> getString(R.string.me_homepage_name_too_long)
            HomepageNamePrompt.FormatUnsupported -> getString(R.string.me_homepage_name_format_unsupported)
        }
    }

    /**
     * Runs on every edit and flags only clear problems. Blank input, or a name of up to 20 valid
     * characters, shows no prompt. More than 20 characters shows TooLong. Otherwise a character
     * outside the pattern shows FormatUnsupported. Names shorter than 4 are caught only at submit.
     * Length is checked first, so a 25-character name containing a hyphen reports TooLong.
     */
    private fun homepageNameLivePrompt(rawName: String): HomepageNamePrompt {
        val newName = normalizedHomepageName(rawName)
        return when {
            newName.isBlank() -> HomepageNamePrompt.Default
            newName.length > 20 -> HomepageNamePrompt.TooLong
            !isHomepageNameFormatSupported(newName) -> HomepageNamePrompt.FormatUnsupported
            else -> HomepageNamePrompt.Default
        }
    }

    /**
     * Returns null when the name may be sent. Lengths 0–3 and 21 or more both map to TooLong,
     * which is checked before the format. For example "ab" gives TooLong, "abc-d" gives
     * FormatUnsupported and "shop_01" gives null.
     */
    private fun homepageNameSubmitPrompt(rawName: String): HomepageNamePrompt? {
        val newName = normalizedHomepageName(rawName)
        return when {
            newName.length !in 4..20 -> HomepageNamePrompt.TooLong
            !isHomepageNameFormatSupported(newName) -> HomepageNamePrompt.FormatUnsupported
            else -> null
        }
    }

    private fun isHomepageNameFormatSupported(name: String): Boolean {
        return homepageNamePattern.matches(name)
    }

    /**
     * Locale.US keeps lowercasing independent of the device locale, so the result always compares
     * consistently with homepageNamePattern.
     */
    private fun normalizedHomepageName(rawName: String): String {
        return rawName.trim().lowercase(Locale.US)
    }

    private fun homepageSuccessUrl(result: HomepageSetupResult.Success): String {
        return HomepageUrlFormatter.managementUrl(
            homepageName = result.homepageName,
            homepageDomain = result.homepageDomain,
        )
    }

    /**
     * Passes every record's non-null shareUrl along with the name and the domain.
     */
    private fun homepageUrl(state: MyHomepageUiState): String {
        return HomepageUrlFormatter.managementUrl(
            homepageName = state.detail?.homepageName,
            homepageDomain = state.detail?.homepageDomain,
            shareUrls = state.detail?.shareRecords.orEmpty().mapNotNull { it.shareUrl },
        )
    }

    private fun shareUrl(record: ShareRecord, homepageName: String?, homepageDomain: String?): String {
        return HomepageUrlFormatter.shareUrl(
            shareUrl = record.shareUrl,
            homepageName = homepageName,
            homepageDomain = homepageDomain,
            shareCode = record.shareCode,
        )
    }

    /**
     * chunked(3) splits the source, target and password labels into rows of at most three. With
     * these three labels it always gives exactly one row.
     */
    private fun buildShareTags(record: ShareRecord): List<List<String>> {
        return listOf(
            sourceLabel(record.normalizedSourceType()),
            targetLabel(record.shareTarget),
            passwordLabel(record.passwordMode),
        ).chunked(3)
    }

    /**
     * Joins the parts with " / ": views (openCount, else pvCount), visitors, effective views,
     * effective visitors and the exposure rate. The last open time is added only when
     * normalizeTime returns a non-empty string.
     */
    private fun buildMetrics(record: ShareRecord): String {
        val lastOpen = normalizeTime(record.lastOpenAt)
        val metrics = mutableListOf<String>()
        metrics += "浏览次数${formatCount(record.openCount ?: record.pvCount)}"
        metrics += "浏览人数${formatCount(record.uvCount)}"
        metrics += "有效浏览次数${formatCount(record.effectiveViewCount)}"
        metrics += "有效浏览人数${formatCount(record.effectiveUvCount)}"
        metrics += "网页曝光率${formatRate(record.webExposureRate)}"
        if (lastOpen.isNotEmpty()) metrics += "最近打开时间$lastOpen"
        return metrics.joinToString(" / ")
    }

    /**
     * Matches after uppercasing with Locale.ROOT. HTML and H5 share one label, and unknown source
     * types get a generic label.
     */
    private fun sourceLabel(value: String): String {
        return when (value.uppercase(Locale.ROOT)) {
            "INFOGRAPHIC" -> "来源于信息图"
            "HTML" -> "来源于HTML"
            "H5" -> "来源于HTML"
            "ANALYSIS_SUMMARY" -> "来源于分析总结"
            "PPT" -> "来源于PPT"
            "PDF" -> "来源于PDF"
            else -> "来源于分享"
        }
    }

    /**
     * The target is trimmed and uppercased first. A null or unknown target falls back to a generic
     * record label.
     */
    private fun targetLabel(value: String?): String {
        return when (value?.trim()?.uppercase(Locale.ROOT)) {
            "WECHAT_FRIEND" -> "分享给微信好友"
            "WECHAT_GROUP" -> "分享到微信群"
            "MOMENTS" -> "分享到朋友圈"
            "COPY_LINK" -> "复制链接"
            else -> "分享记录"
        }
    }

    /**
     * Uses the normalized mode. Anything other than PERSISTENT or ONE_TIME, NONE and null
     * included, reads as password not enabled.
     */
    private fun passwordLabel(value: String?): String {
        return when (normalizedPasswordMode(value)) {
            "PERSISTENT" -> "长期密码"
            "ONE_TIME" -> "一次性密码"
            else -> "密码未开启"
        }
    }

    private fun formatCount(value: Long?): String {
        // Null counts show 0. The grouping separator comes from the default locale, so 1234567
        // shows as "1,234,567" in an English locale.
        val number = value ?: 0L
        return String.format("%,d", number)
    }

    // Rates up to 1.0 are fractions; larger values are already percentages.
    private fun formatRate(value: Double?): String {
        val rate = value ?: 0.0
        // For example 0.456 becomes 45.6 and shows 46%, while 37.0 shows 37%. 1.0 counts as a
        // fraction, so it shows 100%. roundToInt rounds ties upward, so 0.125 becomes 12.5 and
        // shows 13%.
        val percent = if (rate <= 1.0) rate * 100.0 else rate
        return "${percent.roundToInt()}%"
    }

    private fun normalizeTime(value: String?): String {
        val raw = value?.trim().orEmpty()
        // An empty value, or one starting with the epoch date, counts as missing and is dropped
        // from the metrics.
        if (raw.isEmpty() || raw.startsWith("1970-01-01")) return ""
        // Every 'T' becomes a space, and the first 16 characters keep "YYYY-MM-DD HH:MM" for
        // ISO-style timestamps, dropping seconds and any zone suffix.
        return raw.replace('T', ' ').take(16)
    }

    private fun isActive(record: ShareRecord): Boolean {
        // Only an explicit CLOSED status, trimmed and in any case, is inactive. A null status or
        // any other value counts as active.
        return record.linkStatus?.trim()?.equals("CLOSED", ignoreCase = true) != true
    }

    private fun normalizedPasswordMode(mode: String?): String {
        // Null or blank becomes NONE. Anything else is trimmed and uppercased, so " one_time "
        // becomes "ONE_TIME".
        return mode?.trim()?.uppercase(Locale.ROOT).orEmpty().ifEmpty { "NONE" }
    }

    private fun randomPasswordCandidate(): String {
        // Each of the PASSWORD_LENGTH characters is drawn independently from PASSWORD_CHARS
        // through SecureRandom. Every character in that set is an uppercase letter or a digit, so
        // candidates always satisfy PASSWORD_PATTERN.
        val random = SecureRandom().asKotlinRandom()
        return buildString(PASSWORD_LENGTH) {
            repeat(PASSWORD_LENGTH) {
                append(PASSWORD_CHARS.random(random))
            }
        }
    }

    private fun orDefaultTitle(title: String?): String {
        // A null or blank title becomes a generic record title for the sheet headers.
        return title?.trim().orEmpty().ifEmpty { "分享记录" }
    }

    private fun copyText(label: String, value: String) {
        // Replaces the primary clip with plain text under the given label, then confirms with a
        // toast.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, value))
        toast("已复制")
    }

    private fun openUrl(url: String) {
        // Starts an ACTION_VIEW intent for the URL. A failure to start, such as no app able to
        // open it, is caught and shown as a toast.
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.onFailure {
            toast("暂无法打开分享页")
        }
    }

    internal fun toast(message: String) {
        // The isAdded guard lets asynchronous callbacks call this after detach without
        // requireContext throwing.
        if (isAdded) {
            BeanToast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyHomepageActivitySystemBars() {
        val window = requireActivity().window
        // The window is prepared first so the bar colours take effect. Then both bars get the
        // chrome colour with dark icons.
        prepareHomepageSystemBarWindow(window, decorBackgroundColor = homepageChromeColor())
        BeanEdgeToEdge.apply(
            window = window,
            lightStatusBars = true,
            lightNavigationBars = true,
            statusBarColor = homepageChromeColor(),
            navigationBarColor = homepageChromeColor(),
        )
    }

    private fun tintHomepageDialogSystemBars(window: Window) {
        // Makes dialog windows edge-to-edge with transparent bars and no forced contrast scrim, so
        // the dialog's own overlay shows behind the bars. Icons are kept dark.
        prepareHomepageSystemBarWindow(window, decorBackgroundColor = Color.TRANSPARENT)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }

    private fun prepareHomepageSystemBarWindow(window: Window, decorBackgroundColor: Int) {
        // Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window's bar colours apply. The decor background is then set to the given colour.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.setBackgroundColor(decorBackgroundColor)
    }

    private fun View.applyBottomSheetSystemBarInsets(panel: View) {
        val horizontalMargin = dp(10)
        val bottomMargin = dp(0)
        // Adds 10dp to the left and right bar insets for the side margins. The bottom margin uses
        // the larger of the navigation bar and keyboard heights while this view's window has
        // focus, and only the bar otherwise. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            val layoutParams = panel.layoutParams as? FrameLayout.LayoutParams
            if (layoutParams != null) {
                layoutParams.leftMargin = horizontalMargin + systemBars.left
                layoutParams.rightMargin = horizontalMargin + systemBars.right
                // For example, with a 48px navigation bar and an 800px keyboard in a focused
                // window, the panel's bottom margin is 800px.
                layoutParams.bottomMargin = bottomMargin + if (this@applyBottomSheetSystemBarInsets.hasWindowFocus()) {
                    maxOf(systemBars.bottom, ime.bottom)
                } else {
                    systemBars.bottom
                }
                panel.layoutParams = layoutParams
            }
            insets
        }
        // Requests a pass straight away, so the margins are set without waiting for the next inset
        // change.
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * The chrome colour is parsed on each call and used for the root background and both activity
     * bars.
     */
    private fun homepageChromeColor(): Int = Color.parseColor(HOMEPAGE_CHROME_COLOR)

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, dp(10) = 27.5
     * + 0.5 = 28.0 → 28px. Truncation goes toward zero, so negative inputs round differently:
     * dp(-4) at density 2.75 gives −11 + 0.5 = −10.5 → −10.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    private enum class HomepageNamePrompt {
        // The prompt kinds shown under the homepage name field. Default hides the row, and each of
        // the others comes with its own id and text.
        Default,
        Occupied,
        TooLong,
        FormatUnsupported,
    }

    /**
     * One record-menu row with its label, icon and click action. A viewId of NO_ID leaves the row
     * without an id.
     */
    private data class RecordMenuAction(
        val label: String,
        val icon: MyHomepageRecordMenuIcon,
        val viewId: Int = View.NO_ID,
        val onClick: () -> Unit,
    )

    private companion object {
        /**
         * Sets both the generated length and PASSWORD_PATTERN. The input's LengthFilter(6) is
         * written separately.
         */
        const val PASSWORD_LENGTH = 6
        const val HOMEPAGE_NAME_MIN_LENGTH = 4
        const val HOMEPAGE_NAME_MAX_LENGTH = 20
        const val PASSWORD_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
        const val FIRST_SHARE_CARD_TOP_MARGIN_DP = 10
        /**
         * This is larger than the back button's bottom edge at 106dp, so clipped content always
         * stays below the button.
         */
        const val HOMEPAGE_SAFE_TOP_PADDING_DP = 128
        const val HOMEPAGE_CHROME_COLOR = "#FFEFEFF4"
        /**
         * Requires exactly PASSWORD_LENGTH characters, each an uppercase letter or a digit.
         * Lowercase input passes only because confirm uppercases it first.
         */
        val PASSWORD_PATTERN = Regex("^[A-Z0-9]{$PASSWORD_LENGTH}$")
    }
}
