/*
 * Runs the account-security screen, covering phone binding, OAuth platform binding, the login
 * device list and the SMS notification switch. View-model state is collected while the view is
 * started and drawn by render; clicks call view-model methods, often through dialogs built in
 * code. Results come back either as state fields (messages, pending OAuth confirmations) or as
 * callbacks. The binding exists only between onCreateView and onDestroyView, so late callbacks
 * check _binding or context before touching views. Phone rebinding and platform rebinding first
 * verify the current phone, and the token that check yields is passed to the rebind call.
 */
package com.bean.client.me.ui

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.bean.client.data.remote.dto.LoginDeviceDto
import com.bean.client.data.remote.dto.SmsCodeScene
import com.bean.client.data.remote.dto.SmsNotificationAuthStatus
import com.bean.client.me.R
import com.bean.client.me.databinding.FragmentAccountSecurityBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * Account security: phone bind and rebind (with feedback when the current phone is unavailable),
 * WeChat/DingTalk/Feishu bind, rebind and unbind, login devices, SMS notifications.
 */
@AndroidEntryPoint
class AccountSecurityFragment : Hilt_AccountSecurityFragment() {
    /**
     * Holds the view binding only while a view exists; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentAccountSecurityBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to this fragment, so the same view model survives view recreation.
     */
    private val viewModel: MeViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAccountSecurityBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.accountSecurityBack.setOnClickListener { findNavController().navigateUp() }
        binding.accountSecurityPhoneTitle.setText(R.string.me_account_phone_label)
        binding.accountSecurityWechatTitle.setText(R.string.me_account_wechat_label)
        binding.accountSecurityDingtalkTitle.setText(R.string.me_account_dingtalk_label)
        binding.accountSecurityFeishuTitle.setText(R.string.me_account_feishu_label)
        binding.accountSecuritySmsTitle.setText(R.string.me_sms_notification_title)
        // etLogin29 carries the device-management label and etLogin14 opens the device list.
        binding.etLogin29.setText(R.string.me_login_device_management)
        binding.etLogin14.setOnClickListener { showLoginDevices() }
        binding.accountSecurityPhoneButton.setOnClickListener { onPhoneAction() }
        binding.accountSecurityWechatButton.setOnClickListener { onPlatformAction(OAuthPlatform.WECHAT) }
        binding.accountSecurityDingtalkButton.setOnClickListener { onPlatformAction(OAuthPlatform.DINGTALK) }
        binding.accountSecurityFeishuButton.setOnClickListener { onPlatformAction(OAuthPlatform.FEISHU) }
        // isChecked is read after the click has toggled it, so the requested value is the new
        // position; render later resets the switch from state.
        binding.accountSecuritySmsSwitch.setOnClickListener {
            viewModel.setSmsNotificationAllowed(binding.accountSecuritySmsSwitch.isChecked)
        }
        // Runs on every view creation, so returning to the screen re-fetches the status.
        viewModel.refreshSmsNotificationStatus()
        // A remote-login push opens the devices once.
        if (arguments?.getBoolean(ARG_OPEN_LOGIN_DEVICES) == true) {
            // Removing the flag from the fragment's arguments stops a later view recreation from
            // opening the list again.
            requireArguments().remove(ARG_OPEN_LOGIN_DEVICES)
            showLoginDevices()
        }
        // Collection runs only while the view is at least STARTED and is cancelled with the view
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::render)
            }
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun render(state: MeUiState) {
        // Returns without drawing if the view has already been destroyed.
        val b = _binding ?: return
        val phone = currentPhone(state)
        b.accountSecurityLoading.visibility = if (MeLoadingOverlayPolicy.shouldShow(state)) View.VISIBLE else View.GONE
        // A missing or blank phone shows the unbound label and switches the button to bind.
        b.accountSecurityPhoneHint.text = phone ?: getString(R.string.me_account_unbound)
        b.accountSecurityPhoneButton.setText(if (phone == null) R.string.me_bind_phone_action else R.string.me_rebind_phone_action)
        for (platform in OAuthPlatform.values()) {
            platformButton(platform).setText(if (isBound(state, platform)) R.string.me_account_bound else R.string.me_account_unbound)
        }
        // The switch reflects only ALLOWED; any other or null status shows as off.
        b.accountSecuritySmsSwitch.isChecked = state.smsNotificationAuthStatus == SmsNotificationAuthStatus.ALLOWED
        // The switch stays disabled while loading or when no phone is available.
        b.accountSecuritySmsSwitch.isEnabled = !state.smsNotificationLoading && state.smsNotificationPhoneAvailable
        b.accountSecuritySmsSummary.setText(
            when {
                state.smsNotificationLoading -> R.string.me_sms_notification_summary_loading
                !state.smsNotificationPhoneAvailable -> R.string.me_sms_notification_summary_phone_unavailable
                state.smsNotificationAuthStatus == SmsNotificationAuthStatus.ALLOWED -> R.string.me_sms_notification_summary_on
                else -> R.string.me_sms_notification_summary_off
            },
        )
        // Each message is shown once and then reported consumed, so the view model can clear it.
        state.statusMessage?.let {
            toast(it)
            viewModel.consumeStatusMessage()
        }
        state.errorMessage?.let {
            toast(it)
            viewModel.consumeErrorMessage()
        }
        state.pendingOAuthConfirm?.let { pending ->
            viewModel.consumeOAuthConfirm()
            AlertDialog.Builder(requireContext())
                .setMessage(pending.message)
                .setPositiveButton(R.string.me_dialog_confirm) { _, _ -> viewModel.confirmOAuthBinding(pending) }
                .setNegativeButton(R.string.me_dialog_cancel, null)
                .show()
        }
    }

    private fun onPhoneAction() {
        // Decides from the current state value at click time, not from the button label.
        if (currentPhone(viewModel.state.value) == null) {
            newPhoneDialog(R.string.me_bind_phone_title, SmsCodeScene.BIND_NEW_PHONE) { phone, code -> viewModel.bindPhone(phone, code) }
        } else {
            // With a phone, the current number is verified first, with the unavailable-phone
            // feedback form as the fallback. The returned token then goes into the rebind request.
            verifyCurrentPhone(viewModel, R.string.me_rebind_phone_identity_title, ::showPhoneUnavailableFeedback) { token ->
                newPhoneDialog(R.string.me_rebind_phone_new_title, SmsCodeScene.REBIND_PHONE) { phone, code ->
                    viewModel.rebindPhone(phone, code, token)
                }
            }
        }
    }

    private fun onPlatformAction(platform: OAuthPlatform) {
        // An unbound platform is bound straight away through the activity; a bound one gets a
        // rebind-or-unbind choice.
        if (!isBound(viewModel.state.value, platform)) {
            when (platform) {
                OAuthPlatform.WECHAT -> viewModel.bindWeChat(requireActivity())
                OAuthPlatform.DINGTALK -> viewModel.bindDingTalk(requireActivity())
                OAuthPlatform.FEISHU -> viewModel.bindFeishu(requireActivity())
            }
            return
        }
        val actions = arrayOf(getString(R.string.me_oauth_action_rebind), getString(R.string.me_oauth_action_unbind))
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.me_oauth_action_title)
            .setItems(actions) { _, which ->
                if (which == 0) {
                    rebind(platform)
                } else {
                    confirm(R.string.me_oauth_unbind_title, R.string.me_oauth_unbind_message, R.string.me_oauth_unbind_confirm) {
                        viewModel.unbindOAuth(platform, null)
                    }
                }
            }
            .setNegativeButton(R.string.me_dialog_cancel, null)
            .show()
    }

    private fun rebind(platform: OAuthPlatform) {
        // Rebinding needs a bound phone; without one a platform-specific toast is shown and
        // nothing else happens.
        if (currentPhone(viewModel.state.value) == null) {
            toast(
                getString(
                    when (platform) {
                        OAuthPlatform.WECHAT -> R.string.me_rebind_wechat_phone_required
                        OAuthPlatform.DINGTALK -> R.string.me_rebind_dingtalk_phone_required
                        OAuthPlatform.FEISHU -> R.string.me_rebind_feishu_phone_required
                    },
                ),
            )
            return
        }
        // This verification passes no unavailable-phone fallback, unlike the phone rebind.
        verifyCurrentPhone(viewModel, R.string.me_current_phone_verify_title) { token ->
            when (platform) {
                OAuthPlatform.WECHAT -> viewModel.rebindWeChat(requireActivity(), token)
                OAuthPlatform.DINGTALK -> viewModel.rebindDingTalk(requireActivity(), token)
                OAuthPlatform.FEISHU -> viewModel.rebindFeishu(requireActivity(), token)
            }
        }
    }

    /**
     * Builds a phone, code and send-code form. Sending a code checks the trimmed number against
     * PHONE_CN first, while the confirm button passes both fields as typed to onSubmit.
     */
    private fun newPhoneDialog(title: Int, scene: SmsCodeScene, onSubmit: (String, String) -> Unit) {
        val context = requireContext()
        val phone = EditText(context).apply {
            setHint(R.string.me_rebind_phone_new_hint)
            inputType = InputType.TYPE_CLASS_PHONE
        }
        val code = EditText(context).apply {
            setHint(R.string.me_bind_code_hint)
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val send = TextView(context).apply {
            setText(R.string.me_bind_phone_send_code)
            // Padding here is in raw pixels, not dp.
            setPadding(0, 24, 0, 24)
            setOnClickListener {
                if (!PHONE_CN.matches(phone.text.toString().trim())) {
                    toast(getString(R.string.me_rebind_phone_new_hint))
                    return@setOnClickListener
                }
                // A null error means the code was sent, so the success text is shown; otherwise
                // the error text is shown.
                viewModel.sendPhoneSms(phone.text.toString(), scene) { error -> toast(error ?: getString(R.string.me_sms_sent)) }
            }
        }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
            addView(phone)
            addView(code)
            addView(send)
        }
        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(form)
            .setPositiveButton(R.string.me_phone_confirm_action) { _, _ -> onSubmit(phone.text.toString(), code.text.toString()) }
            .setNegativeButton(R.string.me_dialog_cancel, null)
            .show()
    }

    /** The account's devices: this one marked, the others with offline and remove. */
    private fun showLoginDevices() {
        viewModel.loadLoginDevices { devices, message ->
            val context = context ?: return@loadLoginDevices
            // A non-null message means loading failed, and the device list is ignored.
            if (message != null) {
                toast(message)
                return@loadLoginDevices
            }
            val list = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(48, 16, 48, 0)
            }
            // Created before the rows are built so that row actions can dismiss it.
            val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.me_login_device_screen_title)
                .setView(ScrollView(context).apply { addView(list) })
                .setNegativeButton(R.string.me_dialog_cancel, null)
                .create()
            fun line(text: String) = TextView(context).apply {
                this.text = text
                setPadding(0, 16, 48, 16)
            }
            // offline true asks to mark the device offline; false asks to remove it.
            fun action(text: Int, offline: Boolean, device: LoginDeviceDto) = line(getString(text)).apply {
                setOnClickListener {
                    viewModel.updateLoginDevice(device, offline) { error ->
                        toast(error ?: getString(if (offline) R.string.me_login_device_updated else R.string.me_login_device_removed))
                        // On success, and only while the view exists, the dialog closes and the
                        // list reloads by calling showLoginDevices again.
                        if (error == null && _binding != null) {
                            dialog.dismiss()
                            showLoginDevices()
                        }
                    }
                }
            }
            // Devices whose currentDevice is null or false are placed among the others.
            val (current, others) = devices.partition { it.currentDevice == true }
            if (devices.isEmpty()) list.addView(line(getString(R.string.me_login_devices_empty)))
            current.forEach { list.addView(line(deviceText(it))) }
            if (others.isNotEmpty()) list.addView(line(getString(R.string.me_login_device_other_section)))
            for (device in others) {
                list.addView(line(deviceText(device)))
                list.addView(
                    LinearLayout(context).apply {
                        // The offline action is left out for devices already OFFLINE (ignoring
                        // case); remove is always offered.
                        if (!device.deviceStatus.equals("OFFLINE", ignoreCase = true)) {
                            addView(action(R.string.me_login_device_offline, true, device))
                        }
                        addView(action(R.string.me_login_device_remove, false, device))
                    },
                )
            }
            dialog.show()
        }
    }

    private fun deviceText(device: LoginDeviceDto): String {
        // Being the current device wins over OFFLINE; anything else counts as history.
        val status = when {
            device.currentDevice == true -> R.string.me_login_device_status_current
            device.deviceStatus.equals("OFFLINE", ignoreCase = true) -> R.string.me_login_device_status_exited
            else -> R.string.me_login_device_status_history
        }
        val name = device.deviceName?.takeIf { it.isNotBlank() } ?: getString(R.string.me_login_device_unknown)
        // A blank name and a null lastLoginTime give "<unknown label> · <status label>" with no
        // second line.
        return "$name · ${getString(status)}" + device.lastLoginTime?.let { "\n$it" }.orEmpty()
    }

    /** Feedback from the phone rebind when the current phone can't receive the code; empty content keeps the dialog. */
    private fun showPhoneUnavailableFeedback() {
        val context = requireContext()
        val style = PhoneUnavailableFeedbackDialogStyle
        // Converts dp to pixels with the screen density, truncating. For example, 40 dp at density
        // 2.75 gives 110.
        fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
        fun label(text: Int, gapDp: Int) = TextView(context).apply {
            setText(text)
            setPadding(0, dp(gapDp), 0, 0)
        }
        val content = EditText(context).apply {
            setHint(R.string.me_phone_unavailable_feedback_content_hint)
            gravity = Gravity.TOP
            minHeight = dp(style.CONTENT_INPUT_HEIGHT_DP)
        }
        val contact = EditText(context).apply {
            setHint(R.string.me_phone_unavailable_feedback_contact_hint)
            inputType = InputType.TYPE_CLASS_PHONE
            minHeight = dp(style.CONTACT_INPUT_HEIGHT_DP)
        }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(style.PANEL_HORIZONTAL_PADDING_DP), 0, dp(style.PANEL_HORIZONTAL_PADDING_DP), 0)
            addView(label(R.string.me_phone_unavailable_feedback_content_label, style.TITLE_TO_FIRST_LABEL_GAP_DP))
            addView(content)
            addView(label(R.string.me_phone_unavailable_feedback_contact_label, style.CONTENT_TO_CONTACT_LABEL_GAP_DP))
            addView(contact)
        }
        // The positive button gets no listener here because AlertDialog dismisses on button clicks
        // by default.
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.me_phone_unavailable_feedback_title)
            .setView(form)
            .setPositiveButton(R.string.me_feedback_submit, null)
            .setNegativeButton(R.string.me_dialog_cancel, null)
            .show()
        // Replacing the listener after show keeps the dialog open until submitFeedback reports
        // success; empty content leaves it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The fixed tags identify this entry as unavailable-phone feedback from the rebind
            // flow.
            viewModel.submitFeedback(
                content = content.text.toString(),
                contactWay = contact.text.toString(),
                entryType = "PHONE_UNAVAILABLE",
                sourcePage = "account_security",
                scene = "phone_rebind",
                requirePhone = true,
            ) { ok -> if (ok) dialog.dismiss() }
        }
    }

    private fun platformButton(platform: OAuthPlatform): TextView = when (platform) {
        OAuthPlatform.WECHAT -> binding.accountSecurityWechatButton
        OAuthPlatform.DINGTALK -> binding.accountSecurityDingtalkButton
        OAuthPlatform.FEISHU -> binding.accountSecurityFeishuButton
    }

    private fun isBound(state: MeUiState, platform: OAuthPlatform): Boolean {
        val user = state.user
        val flag = when (platform) {
            OAuthPlatform.WECHAT -> user?.wechatBound
            OAuthPlatform.DINGTALK -> user?.dingtalkBound
            OAuthPlatform.FEISHU -> user?.feishuBound
        }
        // Bound if the user flag is true or any OAuth identity's platform equals apiValue,
        // ignoring case; a null user still counts as bound through a matching identity.
        return flag == true || state.oauthIdentities.any { it.platform.equals(platform.apiValue, ignoreCase = true) }
    }

    /**
     * A phone that is not a String, or is blank, counts as no phone.
     */
    private fun currentPhone(state: MeUiState): String? = (state.user?.phone as? String)?.takeIf { it.isNotBlank() }

    private fun toast(message: String) {
        // Uses context instead of requireContext, so toasts from callbacks after detach are
        // dropped instead of throwing.
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        /** Argument: open the login devices at once (a remote-login push). */
        const val ARG_OPEN_LOGIN_DEVICES = "openLoginDevices"
    }
}
