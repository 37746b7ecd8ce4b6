package com.bean.client.files.ui

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.data.remote.ApiConstants
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.deliverables.menuExportFormats
import com.bean.client.files.R
import com.bean.client.recording.navigation.FileDetailNavigator
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.applyBeanAppDialogInputStyle
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 文件 Tab 列表（筛选条 + list/grid）。
 */
@AndroidEntryPoint
class FilesListFragment : Fragment(), MainTabFragment {

    @Inject lateinit var fileDetailNavigator: FileDetailNavigator

    private val viewModel: FilesViewModel by viewModels()

    private var headerView: View? = null
    private var searchRow: View? = null
    private var searchInput: EditText? = null
    private var loginEntryHost: FrameLayout? = null
    private var rootView: View? = null
    private var fileLoadingOverlay: View? = null
    private var fileErrorOverlay: LinearLayout? = null
    private var fileListView: RecyclerView? = null
    private var fileListAdapter: FileListBaseAdapter? = null
    private var fileGridAdapter: GridSpanSizeAdapter? = null
    private var commonFilterButton: View? = null
    private var commonFilterLeadingIconView: ImageView? = null
    private var commonFilterLeadingTextView: TextView? = null
    private var fileFilterButton: View? = null
    private var fileFilterLeadingIconView: ImageView? = null
    private var fileFilterLeadingTextView: TextView? = null
    private var displayModeButton: View? = null
    private var displayModeIconView: ImageView? = null
    private var fileActionMenu: View? = null
    private var fileActionMenuPanel: View? = null
    private var fileActionMenuList: LinearLayout? = null
    private var aiProcessingAuthorizationDialog: Dialog? = null
    /** fileActionMenu 当前指向的 row。 */
    private var pendingActionMenuRow: FileDeliverableRow? = null
    private var commonFilterOptions: List<HorizontalFilterOption<FileCommonFilter>> = emptyList()
    private var fileFilterOptions: List<HorizontalFilterOption<FileSourceFilter>> = emptyList()

    /** 正在重试中的 deliverableId，防止重复提交。 */
    private val retryingDeliverableIds = mutableSetOf<String>()

    /**
     * registerForActivityResult must run before the fragment is created, so it is done at
     * construction. The result is ignored.
     */
    private val fileDetailLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * Menu order is one entry per export format, then rename, then original recording, and delete
     * last. Delete appears only when row.canDelete and uses the danger color.
     */
    private fun buildFileActionMenuActions(row: FileDeliverableRow): List<FileActionMenuAction> =
        buildList {
            for (format in menuExportFormats(row.item)) {
                add(
                    FileActionMenuAction(
                        iconRes = exportMenuIcon(row.item, format),
                        label = exportMenuTitle(row.item, format),
                        textColor = Color.BLACK,
                        onClick = { downloadDeliverable(row, format) },
                    ),
                )
            }
            add(
                FileActionMenuAction(
                    iconRes = R.drawable.ic_files_menu_rename,
                    label = getString(R.string.file_detail_rename),
                    textColor = Color.BLACK,
                    onClick = { showEditTitleDialog(row) },
                ),
            )
            add(
                FileActionMenuAction(
                    iconRes = R.drawable.ic_files_menu_recording,
                    label = getString(R.string.file_detail_view_original_recording),
                    textColor = Color.BLACK,
                    onClick = { openSourceRecording(row) },
                ),
            )
            if (row.canDelete) {
                add(
                    FileActionMenuAction(
                        iconRes = R.drawable.ic_files_menu_trash,
                        label = getString(R.string.file_detail_delete),
                        textColor = ContextCompat.getColor(requireContext(), R.color.files_danger),
                        onClick = { showDeleteConfirm(row) },
                    ),
                )
            }
        }

    private fun fileActionMenuRow(action: FileActionMenuAction): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isClickable = true
            isFocusable = true
            contentDescription = action.label
            foreground = selectableBorderlessItemBackground()
            // The menu is hidden before the action runs, so a dialog opened by the action is not
            // left behind the menu.
            setOnClickListener {
                hideActionMenu()
                action.onClick()
            }
            val icon = ImageView(requireContext()).apply {
                setImageResource(action.iconRes)
                // The icon is tinted with the text color, so the delete row's icon matches its
                // danger-colored label.
                imageTintList = ColorStateList.valueOf(action.textColor)
                // The row carries the label as its contentDescription, so the icon is skipped to
                // avoid reading it twice.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            addView(icon, LinearLayout.LayoutParams(dp(18), dp(18)))
            val text = TextView(requireContext()).apply {
                text = action.label
                includeFontPadding = false
                setTextColor(action.textColor)
                textSize = 16f
                maxLines = 1
            }
            addView(
                text,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    marginStart = dp(14)
                },
            )
        }

    /**
     * Estimates the menu height before it is measured: 40 dp per action plus 12 dp. With a row
     * that has 5 actions this gives dp(212). With no pending row it assumes 4 actions, giving
     * dp(172). The action list is rebuilt only to count it, so its count must stay in step with
     * buildFileActionMenuActions.
     */
    private fun actionMenuHeightFallback(): Int {
        val actionCount = pendingActionMenuRow?.let { buildFileActionMenuActions(it).size } ?: 4
        return dp(actionCount * 40 + 12)
    }

    private fun openFileDetail(row: FileDeliverableRow) {
        fileDetailLauncher.launch(fileDetailNavigator.createIntent(requireContext(), row))
    }

    private fun showDeliverableStatusDialog(row: FileDeliverableRow) {
        // A blank or whitespace-only server message falls back to a generic text. A null retryable
        // picks the non-retryable wording.
        val errorMessage = row.item.errorMessage?.trim().orEmpty()
        val message = errorMessage.ifEmpty {
            if (row.item.retryable == true) {
                getString(R.string.files_deliverable_failed_retryable_message)
            } else {
                getString(R.string.files_deliverable_failed_non_retryable_message)
            }
        }

        requireContext().showBeanAppActionDialog(
            title = getString(R.string.files_deliverable_failed_title),
            message = message,
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(R.string.files_deliverable_failed_acknowledge),
                    role = BeanAppDialogButtonRole.Cancel,
                ),
            ),
        )
    }

    private fun retryDeliverable(row: FileDeliverableRow) {
        // Only rows whose statusLabel equals this exact literal can be retried. Any change to the
        // label text must be made here too.
        if (row.statusLabel != "生成失败") return
        val deliverableId = row.item.deliverableId?.trim().orEmpty()
        val cardType = row.item.cardType?.trim().orEmpty()
        // The id and cardType are trimmed first, so whitespace-only values count as missing. A
        // null retryable is treated as not retryable.
        if (deliverableId.isBlank() || cardType.isBlank() || row.item.retryable != true) return
        // add() returns false when the id is already in the set, so a second tap while a retry is
        // still pending does nothing. Every path that ends the attempt must remove the id again,
        // or that file can never be retried.
        if (!retryingDeliverableIds.add(deliverableId)) return
        val dialog = requireContext().presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.Generation,
            title = getString(R.string.file_detail_ai_processing_authorization_title),
            message = getString(R.string.file_detail_ai_processing_authorization_message),
            declineLabel = getString(R.string.file_detail_ai_processing_authorization_decline),
            agreeLabel = getString(R.string.file_detail_ai_processing_authorization_agree),
            policyUrl = ApiConstants.PRIVACY_POLICY_URL,
            onAuthorized = {
                viewLifecycleOwner.lifecycleScope.launch {
                    // finally frees the id even when the retry throws or the coroutine is
                    // cancelled with the view lifecycle.
                    try {
                        viewModel.retryDeliverable(row, deliverableId)
                    } finally {
                        retryingDeliverableIds.remove(deliverableId)
                    }
                }
            },
            onDeclined = {
                retryingDeliverableIds.remove(deliverableId)
                BeanToast.makeText(requireContext(), R.string.file_detail_ai_processing_authorization_declined_toast, Toast.LENGTH_SHORT).show()
            },
            onDismissed = {
                aiProcessingAuthorizationDialog = null
            },
        )
        // When no dialog is returned, the earlier reference is kept rather than cleared.
        if (dialog != null) aiProcessingAuthorizationDialog = dialog
    }

    private fun showEditTitleDialog(row: FileDeliverableRow) {
        val deliverableId = row.item.deliverableId?.trim()
        // Renaming needs a non-blank deliverableId. Without one the dialog is never shown.
        if (deliverableId.isNullOrBlank()) return

        val context = requireContext()
        val inputView = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            isSingleLine = false
            maxLines = 2
            setText(row.title)
            // Places the cursor at the end of the current title.
            setSelection(text?.length ?: 0)
            setHint(R.string.file_detail_edit_title_hint)
            applyBeanAppDialogInputStyle(false, 2)
        }
        context.showBeanAppActionDialog(
            title = getString(R.string.file_detail_edit_title),
            contentView = inputView,
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(android.R.string.cancel),
                    role = BeanAppDialogButtonRole.Cancel,
                ),
                BeanAppDialogButton(
                    text = getString(android.R.string.ok),
                    onClick = {
                        viewModel.updateDeliverableTitle(row, inputView.text?.toString().orEmpty())
                    },
                ),
            ),
        )
    }

    private data class FileActionMenuAction(
        val iconRes: Int,
        val label: String,
        val textColor: Int,
        val onClick: () -> Unit,
    )

    companion object {
        internal const val ARG_AUTO_SWITCH_TO_FILES = "auto_switch_to_files_after_login"

        fun newInstance(): FilesListFragment = FilesListFragment()
    }
}
