/*
 * Drives the Me tab: it renders MeViewModel state into FragmentMeBinding and turns taps into
 * view-model calls, navigation or dialogs. onViewCreated wires each row through entry, which sends
 * logged-out users to login for the entries MeLoginTriggerPolicy flags. It also collects the state
 * while the view is at least STARTED. Every emission goes to render, which redraws the whole
 * screen and consumes one-shot messages and prompts. Async results arrive in callbacks that toast
 * or navigate through the host activity when it is a RootNavController, using the file's confirm,
 * inputDialog and verifyCurrentPhone dialog extensions.
 */
package com.bean.client.me.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.load
import com.bean.client.data.remote.ApiConstants
import com.bean.client.me.R
import com.bean.client.me.databinding.FragmentMeBinding
import com.bean.client.recording.api.RecordingActiveState
import com.bean.client.shell.navigation.RootNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The Me tab: profile, counts, voiceprint, entries to the other Me screens, customer service, cache, log out and cancel. */
@AndroidEntryPoint
class MeFragment : Hilt_MeFragment() {
    /**
     * Checked before a voiceprint sample or account cancellation starts; both are refused while a
     * recording is active.
     */
    @Inject
    lateinit var recordingActiveState: RecordingActiveState

    private var _binding: FragmentMeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; code that can run later reads _binding or
     * context instead, because binding throws once the view is gone.
     */
    private val binding get() = _binding!!
    private val viewModel: MeViewModel by viewModels()
    /**
     * Non-null only while the voiceprint record dialog is open, so onDestroyView can stop a
     * recording left running.
     */
    private var voiceprintRecorder: VoiceprintSampleRecorder? = null

    /**
     * Activity-result launchers have to be registered before the fragment is created, so this is a
     * property initializer; a null uri means the picker was cancelled and is ignored.
     */
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.updateAvatarFromUri(uri)
    }

    /**
     * When permission is granted, the record dialog opens right away; when it is denied, the only
     * effect is a toast.
     */
    private val requestMicrophone = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) showVoiceprintRecordDialog() else toast(getString(R.string.me_voiceprint_mic_denied))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.meAppVersion.text = getString(R.string.me_app_version, appVersion())
        binding.meRefresh.setOnRefreshListener { viewModel.refresh() }
        // Opening the notification center marks it viewed first; the badge count is refreshed
        // again in onResume on return.
        entry(binding.meNotificationEntry, MeEntry.NotificationCenter) {
            viewModel.markNotificationCenterViewed()
            startActivity(Intent(requireContext(), NotificationCenterActivity::class.java))
        }
        entry(binding.meAvatar, MeEntry.Avatar) { pickAvatar.launch("image/*") }
        entry(binding.meAvatarChange, MeEntry.Avatar) { pickAvatar.launch("image/*") }
        entry(binding.meNicknameRow, MeEntry.Nickname) { showNicknameDialog() }
        entry(binding.meNicknameEdit, MeEntry.Nickname) { showNicknameDialog() }
        // The options are loaded asynchronously, and showIndustryDialog runs as the callback once
        // they arrive.
        entry(binding.meIndustryCard, MeEntry.IndustryRole) { viewModel.loadIndustryRoleOptions(::showIndustryDialog) }
        entry(binding.meAccountAction, MeEntry.AccountSecurity) { rootNav()?.navigateMainToAccountSecurity() }
        entry(binding.meHomePageCard, MeEntry.Homepage) { openHomepage() }
        entry(binding.meFavoritesCard, MeEntry.Favorites) { rootNav()?.navigateMainToProfileFavorites() }
        entry(binding.meLexiconCard, MeEntry.PersonalLexicon) { rootNav()?.navigateMainToPersonalLexicon() }
        entry(binding.meTileRecycleBin, MeEntry.RecycleBin) { rootNav()?.navigateMainToRecycleBin() }
        entry(binding.meVoiceprintActionRow, MeEntry.Voiceprint) { onVoiceprintAction() }
        entry(binding.meVoiceprintNameRow, MeEntry.Voiceprint) { showVoiceprintNameDialog() }
        entry(binding.meTileAgreement, MeEntry.Agreement) { openUrl(ApiConstants.USER_AGREEMENT_URL) }
        entry(binding.meTilePrivacy, MeEntry.Privacy) { openUrl(ApiConstants.PRIVACY_POLICY_URL) }
        entry(binding.meTileFeedback, MeEntry.Feedback) { rootNav()?.navigateMainToHelpFeedback() }
        entry(binding.meTileCache, MeEntry.Cache) {
            confirm(R.string.me_cache_clear_confirm_title, R.string.me_cache_clear_confirm_message, R.string.me_cache_clear_confirm_action) {
                viewModel.clearCache()
            }
        }
        // Wired directly instead of through entry, so customer service opens whether or not the
        // user is logged in.
        binding.etLogin46.setOnClickListener { showCustomerService() }
        // The switch has already toggled when the click arrives, so isChecked is the requested
        // value; render later resets it from state.
        binding.meVoiceprintSwitch.setOnClickListener { viewModel.setVoiceprintStatusEnabled(binding.meVoiceprintSwitch.isChecked) }
        binding.meLogout.setOnClickListener {
            // While logged out, render labels this button as login, and a tap goes straight to
            // login with no confirmation.
            if (!viewModel.state.value.loggedIn) {
                rootNav()?.navigateGlobalToLogin()
                return@setOnClickListener
            }
            confirm(R.string.logout_confirm_title, R.string.logout_confirm_message, R.string.logout_confirm_action) {
                // Only Success navigates; both failure outcomes leave the user on this screen with
                // a toast.
                viewModel.logout { outcome ->
                    when (outcome) {
                        LogoutOutcome.Success -> rootNav()?.navigateGlobalToLogin()
                        LogoutOutcome.SessionClearBlocked -> toast(getString(R.string.logout_failed))
                        is LogoutOutcome.Failed -> toast(outcome.message)
                    }
                }
            }
        }
        binding.meCancelAccount.setOnClickListener { startAccountCancellation() }
        // Collection is tied to the view lifecycle: it stops below STARTED, restarts each time the
        // view returns to STARTED, and ends with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::render)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so returning from the notification center or another screen
        // updates the badge and the cache size.
        viewModel.refreshNotificationUnreadCount()
        viewModel.refreshCacheSize()
    }

    override fun onDestroyView() {
        // Stops a sample still recording when the view is destroyed; runCatching ignores a failure
        // on stop.
        voiceprintRecorder?.let { recorder -> runCatching { recorder.stop() } }
        voiceprintRecorder = null
        _binding = null
        super.onDestroyView()
    }

    private fun render(state: MeUiState) {
        // Returns without drawing if the view is already gone.
        val b = _binding ?: return
        val user = state.user
        // The pull-to-refresh spinner shows only while a logged-in user who is already displayed
        // is reloading.
        b.meRefresh.isRefreshing = state.loading && state.loggedIn && state.user != null
        b.meLoading.visibility = if (MeLoadingOverlayPolicy.shouldShow(state)) View.VISIBLE else View.GONE
        b.meNickname.text = if (state.loggedIn) viewModel.displayNickname() else getString(R.string.me_logged_out_nickname)
        b.meAvatar.load(user?.avatarUrl) {
            placeholder(R.drawable.me_avatar_default)
            error(R.drawable.me_avatar_default)
        }
        // phone is cast with as? String, so a non-string or blank value counts as missing; the
        // header then shows "unbound" when logged in, or the login text when logged out.
        b.mePhone.text = (user?.phone as? String)?.takeIf { it.isNotBlank() }
            ?.let { getString(R.string.me_account_phone_display, it) }
            ?: getString(if (state.loggedIn) R.string.me_phone_unbound else R.string.me_login)
        b.meAccountAction.text = getString(if (state.loggedIn) R.string.me_account_security_manage else R.string.me_login)
        // Uses the same missing-or-blank test as the header above, so the tile and the header
        // agree.
        b.meTilePhone.text = getString(if ((user?.phone as? String).isNullOrBlank()) R.string.me_phone_unbound else R.string.me_phone_bound)
        b.meTileWechat.text = getString(if (user?.wechatBound == true) R.string.me_wechat_bound else R.string.me_wechat_unbound)
        val industry = user?.industry?.industryName?.takeIf { it.isNotBlank() }
        val role = user?.bizRole?.bizRoleName?.takeIf { it.isNotBlank() }
        b.meIndustryValue.text = industry ?: getString(R.string.me_industry_role_empty_hint)
        b.meRoleValue.text = role.orEmpty()
        b.meIndustryStatus.text = getString(if (industry == null) R.string.me_industry_go_select else R.string.me_industry_role_subtitle)
        // Placeholder industries come first, then roles, joined by two spaces: ["A","B"] plus
        // ["C"] gives "A  B  C".
        b.meIndustryHint.text = state.placeholderIndustries.plus(state.placeholderRoles).joinToString("  ")
        val overview = state.overview
        // A missing overview shows 0 for both counts.
        b.meFavoritesCount.text = (overview?.favorite?.count ?: 0L).toString()
        b.meLexiconCount.text = (overview?.lexicon?.count ?: 0L).toString()
        b.meRecycleBinCount.text = (state.recycleBinCount ?: 0).toString()
        val homepage = MeHomepageEntryPolicy.resolve(homepageCreated = overview?.homepage?.created == true)
        b.meHomePageStatus.text = getString(if (homepage.createActionVisible) R.string.me_not_created else R.string.me_my_home)
        // With a homepage name, the subtitle is the management URL built from the name and domain;
        // without one, it is the "not created" text.
        b.meHomePageSubtitle.text = overview?.homepage?.homepageName
            ?.let { HomepageUrlFormatter.managementUrl(it, overview.homepage.homepageDomain) }
            ?: getString(R.string.me_home_uncreated_subtitle)
        // Logged out forces the switch off; it is also disabled while the voiceprint is loading,
        // submitting or deleting, so taps cannot start overlapping requests.
        b.meVoiceprintSwitch.isChecked = state.loggedIn && state.voiceprintStatusEnabled
        b.meVoiceprintSwitch.isEnabled = state.loggedIn && !state.voiceprintLoading && !state.voiceprintSubmitting && !state.voiceprintDeleting
        // The first match wins: deleting outranks loading, which outranks having a voiceprint.
        b.meVoiceprintStatus.text = getString(
            when {
                state.voiceprintDeleting -> R.string.me_voiceprint_deleting
                state.voiceprintLoading -> R.string.me_voiceprint_loading
                state.hasSelfVoiceprint -> R.string.me_voiceprint_clear
                else -> R.string.me_voiceprint_collect
            },
        )
        b.meVoiceprintNameValue.text = state.selfVoiceprint?.displayName?.takeIf { it.isNotBlank() }
            ?: getString(R.string.me_voiceprint_missing)
        b.meVoiceprintNameRow.visibility = if (state.hasSelfVoiceprint) View.VISIBLE else View.GONE
        b.meVoiceprintWavePreview.visibility = if (state.hasSelfVoiceprint) View.VISIBLE else View.GONE
        // The preview plays the locally stored sample for the current profile id, which
        // showVoiceprintRecordDialog saves after each recording.
        b.meVoiceprintWavePreview.setAudioFile(
            VoiceprintPreviewAudioStore.current(requireContext(), state.selfVoiceprint?.profileId),
        )
        b.meNotificationBadge.visibility = if (state.notificationUnreadCount > 0) View.VISIBLE else View.GONE
        // The badge is hidden at 0 and capped at 99, so 150 unread shows "99".
        b.meNotificationBadge.text = state.notificationUnreadCount.coerceAtMost(99).toString()
        b.meCacheSize.text = if (state.cacheClearing) getString(R.string.me_cache_clearing) else state.cacheSizeText
        b.meLogout.text = getString(if (state.loggedIn) R.string.action_logout else R.string.me_login)
        b.meCancelAccount.visibility = if (state.loggedIn) View.VISIBLE else View.GONE
        // Each message is consumed right after its toast, so the next state emission does not show
        // it again.
        state.statusMessage?.let {
            toast(it)
            viewModel.consumeStatusMessage()
        }
        state.errorMessage?.let {
            toast(it)
            viewModel.consumeErrorMessage()
        }
        // The prompt is consumed before the dialog opens, so the emission that consuming causes
        // does not open a second dialog.
        if (MeUserInfoLoadFailurePromptPolicy.shouldShow(state)) {
            viewModel.consumeUserInfoLoadFailurePrompt()
            confirm(R.string.me_user_info_load_failed_title, R.string.me_user_info_load_failed_message, R.string.me_user_info_load_failed_action) {
                viewModel.refresh()
            }
        }
    }

    /**
     * Gates an entry by login: a logged-out user is sent to login only for entries the policy
     * flags, and every other tap runs action.
     */
    private fun entry(view: View, entry: MeEntry, action: () -> Unit) {
        view.setOnClickListener {
            if (!viewModel.state.value.loggedIn && MeLoginTriggerPolicy.shouldPromptLoginWhenLoggedOut(entry)) {
                rootNav()?.navigateGlobalToLogin()
            } else {
                action()
            }
        }
    }

    private fun openHomepage() {
        // An existing homepage opens directly; otherwise the user is asked for a name, and the
        // homepage is created from it.
        if (viewModel.state.value.overview?.homepage?.created == true) {
            rootNav()?.navigateMainToMyHomepage()
            return
        }
        inputDialog(R.string.me_my_home, R.string.me_homepage_name_hint, "", R.string.me_homepage_create_action) { name ->
            viewModel.setupHomepageName(name) { result ->
                when (result) {
                    is HomepageSetupResult.Success -> toast(getString(R.string.me_homepage_create_success))
                    is HomepageSetupResult.Failure -> toast(result.message)
                }
            }
        }
    }

    private fun showNicknameDialog() {
        inputDialog(R.string.me_edit_nickname_title, R.string.me_edit_nickname_hint, viewModel.displayNickname(), R.string.me_dialog_save) {
            viewModel.updateNickname(it)
        }
    }

    private fun showIndustryDialog(options: List<com.bean.client.data.remote.dto.IndustryRoleOptionItemDto>) {
        // The options arrive asynchronously; if the view has gone by then, no dialog is shown.
        if (_binding == null) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.me_select_industry_title)
            .setItems(options.map { it.industryName.orEmpty() }.toTypedArray()) { _, which ->
                val industry = options[which]
                // which indexes the full options list and roleIndex the filtered roles, matching
                // the labels each dialog shows; if no named role remains, the industry is saved
                // with a null role and the second dialog is skipped.
                val roles = industry.roles.orEmpty().filter { !it.bizRoleName.isNullOrBlank() }
                if (roles.isEmpty()) {
                    viewModel.updateIndustryRole(industry, null)
                    return@setItems
                }
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.me_select_role_title)
                    .setItems(roles.map { it.bizRoleName.orEmpty() }.toTypedArray()) { _, roleIndex ->
                        viewModel.updateIndustryRole(industry, roles[roleIndex])
                    }
                    .setNegativeButton(R.string.me_dialog_cancel, null)
                    .show()
            }
            .setNegativeButton(R.string.me_dialog_cancel, null)
            .show()
    }

    /**
     * There are three paths: an existing voiceprint asks to confirm deletion, an active recording
     * is refused, and otherwise microphone permission is requested, whose grant opens the record
     * dialog.
     */
    private fun onVoiceprintAction() {
        val state = viewModel.state.value
        if (state.hasSelfVoiceprint) {
            confirm(R.string.me_voiceprint_delete_title, R.string.me_voiceprint_delete_message, R.string.me_voiceprint_clear) {
                viewModel.deleteSelfVoiceprint()
            }
        } else if (recordingActiveState.isRecordingActive) {
            toast(getString(R.string.me_recording_block))
        } else {
            requestMicrophone.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun showVoiceprintRecordDialog() {
        val recorder = VoiceprintSampleRecorder(requireContext())
        // start returns the sample file; if it fails, a toast is shown and no dialog opens.
        val sample = runCatching { recorder.start() }.getOrElse {
            toast(getString(R.string.me_voiceprint_record_failed))
            return
        }
        voiceprintRecorder = recorder
        // Not cancelable, so only the two buttons can end the recording.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.me_voiceprint_sheet_read_title)
            .setMessage(R.string.me_voiceprint_sheet_read_body)
            .setCancelable(false)
            .setPositiveButton(R.string.me_voiceprint_sheet_stop) { _, _ ->
                voiceprintRecorder = null
                // voiceprintRecorder is cleared before stopping so onDestroyView will not stop it
                // a second time; a failed stop deletes the partial sample and toasts the error.
                val file = runCatching { recorder.stop() }.getOrElse {
                    sample.delete()
                    toast(it.message ?: getString(R.string.me_voiceprint_record_failed))
                    return@setPositiveButton
                }
                val profileId = viewModel.state.value.selfVoiceprint?.profileId
                // Saved under the current profile id (null when there is none yet) before
                // enrollment, so the preview plays the new sample.
                VoiceprintPreviewAudioStore.save(requireContext(), file, profileId)
                viewModel.enrollSelfVoiceprint(file, null, profileId) {}
            }
            .setNegativeButton(R.string.me_voiceprint_sheet_close) { _, _ ->
                voiceprintRecorder = null
                // Closing stops the recorder, ignoring any failure, and discards the sample
                // without enrolling it.
                runCatching { recorder.stop() }
                sample.delete()
            }
            .show()
    }

    private fun showVoiceprintNameDialog() {
        val current = viewModel.state.value.selfVoiceprint?.displayName.orEmpty()
        inputDialog(R.string.me_voiceprint_display_name_title, R.string.me_voiceprint_display_name_hint, current, R.string.me_dialog_save) {
            viewModel.updateSelfVoiceprintDisplayName(it) {}
        }
    }

    /** The customer-service contact in a dialog whose copy button puts the e-mail on the clipboard. */
    private fun showCustomerService() {
        // The callback receives either a contact or null, along with an optional error message.
        viewModel.loadCustomerServiceContact { contact, message ->
            val context = context ?: return@loadCustomerServiceContact
            if (contact == null) {
                toast(message ?: getString(R.string.me_customer_service_load_failed))
                return@loadCustomerServiceContact
            }
            // Each blank or missing field from the contact falls back to a string resource.
            val email = contact.contactEmail?.takeIf { it.isNotBlank() }
            val label = contact.contactLabel?.takeIf { it.isNotBlank() } ?: getString(R.string.me_customer_service_label)
            val body = contact.body?.takeIf { it.isNotBlank() } ?: getString(R.string.me_customer_service_body)
            AlertDialog.Builder(context)
                .setTitle(contact.title?.takeIf { it.isNotBlank() } ?: getString(R.string.me_customer_service_title))
                .setMessage("$body\n\n$label：${email ?: getString(R.string.me_customer_service_email_missing)}")
                .setPositiveButton(contact.primaryButton?.takeIf { it.isNotBlank() } ?: getString(R.string.me_customer_service_copy)) { _, _ ->
                    if (email == null) {
                        toast(getString(R.string.me_customer_service_email_missing))
                    } else {
                        // The label doubles as the clip description, and the e-mail is the copied
                        // text.
                        context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(label, email))
                        toast(getString(R.string.me_customer_service_email_copied))
                    }
                }
                .setNegativeButton(contact.secondaryButton?.takeIf { it.isNotBlank() } ?: getString(R.string.me_customer_service_close), null)
                .show()
        }
    }

    private fun startAccountCancellation() {
        // Checked before the confirmation dialog, so cancellation cannot begin while recording.
        if (recordingActiveState.isRecordingActive) {
            toast(getString(R.string.cancel_account_recording_block))
            return
        }
        confirm(R.string.cancel_account_confirm_title, R.string.cancel_account_confirm_message, R.string.action_cancel_account) {
            // The latest user is fetched so the phone check does not rely on possibly stale state.
            viewModel.loadLatestUserForAccountCancellation(
                onResult = result@{ user ->
                    if (context == null) return@result
                    val phone = (user.phone as? String)?.takeIf { it.isNotBlank() }
                    // With no usable phone, SMS identity checking is impossible, so the flow ends
                    // with a toast.
                    if (phone == null) {
                        toast(getString(R.string.cancel_account_identity_unavailable_message))
                    } else {
                        // A successful SMS verification yields a token, which authorizes the
                        // cancellation request.
                        verifyCurrentPhone(viewModel, R.string.cancel_account_identity_title) { token -> cancelAccount(token) }
                    }
                },
                onError = ::toast,
            )
        }
    }

    private fun cancelAccount(verifyToken: String) {
        viewModel.cancelAccount(verifyToken) { outcome ->
            when (outcome) {
                AccountCancelOutcome.Success -> {
                    toast(getString(R.string.cancel_account_success_message))
                    // Success is announced first, then the user is sent to the login screen.
                    rootNav()?.navigateGlobalToLogin()
                }
                AccountCancelOutcome.SessionClearBlocked -> toast(getString(R.string.cancel_account_failed_message))
                is AccountCancelOutcome.Failed -> toast(outcome.message)
            }
        }
    }

    private fun appVersion(): String {
        val context = requireContext()
        val info = runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
        // If getPackageInfo fails, info is null and the formatter receives null name and code; the
        // debug flag comes from the FLAG_DEBUGGABLE bit of the application info.
        return MeAppVersionFormatter.format(
            versionName = info?.versionName,
            versionCode = info?.let { PackageInfoCompat.getLongVersionCode(it).toString() },
            isDebug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
            appStore = false,
        )
    }

    private fun openUrl(url: String) {
        // If no activity can open the URL, the exception is swallowed and nothing happens.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    /**
     * Null when the host activity is not a RootNavController, which makes every navigation call a
     * no-op.
     */
    private fun rootNav(): RootNavController? = activity as? RootNavController

    private fun toast(message: String) {
        // Dropped silently when the fragment has no context.
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}

/** A yes/no dialog; [onConfirm] runs on the positive button. */
internal fun androidx.fragment.app.Fragment.confirm(title: Int, message: Int, action: Int, onConfirm: () -> Unit) {
    // The negative button only dismisses; onConfirm never runs for it.
    AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(action) { _, _ -> onConfirm() }
        .setNegativeButton(R.string.me_dialog_cancel, null)
        .show()
}

/** A dialog with one text field; [onSubmit] gets the trimmed text. */
internal fun androidx.fragment.app.Fragment.inputDialog(
    title: Int,
    hint: Int,
    text: String,
    action: Int,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    onSubmit: (String) -> Unit,
) {
    // The field is prefilled with text, and on submit surrounding spaces are trimmed, so "  abc  "
    // becomes "abc"; an empty result is still passed on.
    val field = EditText(requireContext()).apply {
        setHint(hint)
        setText(text)
        this.inputType = inputType
    }
    AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setView(field)
        .setPositiveButton(action) { _, _ -> onSubmit(field.text.toString().trim()) }
        .setNegativeButton(R.string.me_dialog_cancel, null)
        .show()
}

/**
 * Identity check by SMS to the current phone: sends the code, then asks for phone and code and
 * passes the verify token on. With [onPhoneUnavailable], the dialog offers 当前手机号不可用.
 */
internal fun androidx.fragment.app.Fragment.verifyCurrentPhone(
    viewModel: MeViewModel,
    title: Int,
    onPhoneUnavailable: (() -> Unit)? = null,
    onVerified: (String) -> Unit,
) {
    val context = requireContext()
    val phone = EditText(context).apply {
        setHint(R.string.me_identity_phone_hint)
        inputType = InputType.TYPE_CLASS_PHONE
    }
    val code = EditText(context).apply {
        setHint(R.string.me_identity_code_hint)
        inputType = InputType.TYPE_CLASS_NUMBER
    }
    val send = TextView(context).apply {
        setText(R.string.me_bind_phone_send_code)
        setPadding(0, 24, 0, 24)
        setOnClickListener {
            // The code goes to whatever number was typed, for the VERIFY_CURRENT_PHONE scene; a
            // null error means it was sent.
            viewModel.sendPhoneSms(phone.text.toString(), com.bean.client.data.remote.dto.SmsCodeScene.VERIFY_CURRENT_PHONE) { error ->
                Toast.makeText(context, error ?: context.getString(R.string.me_sms_sent), Toast.LENGTH_SHORT).show()
            }
        }
    }
    // Padding values are raw pixels, not dp.
    val form = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 16, 48, 0)
        addView(phone)
        addView(code)
        addView(send)
    }
    // Phone and code are passed untrimmed; error messages are toasted, and onVerified runs only
    // for a non-null token. The neutral "phone unavailable" button appears only when
    // onPhoneUnavailable is given.
    AlertDialog.Builder(context)
        .setTitle(title)
        .setView(form)
        .setPositiveButton(R.string.me_identity_verify_action) { _, _ ->
            viewModel.verifyIdentity(phone.text.toString(), code.text.toString(), onError = { message ->
                message?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
            }) { token -> token?.let(onVerified) }
        }
        .setNegativeButton(R.string.me_dialog_cancel, null)
        .apply { onPhoneUnavailable?.let { setNeutralButton(R.string.me_current_phone_unavailable) { _, _ -> it() } } }
        .show()
}
