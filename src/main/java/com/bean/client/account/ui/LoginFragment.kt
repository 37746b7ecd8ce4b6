/*
 * Runs the login screen: a phone-and-SMS form, an operator one-key login surface, and social
 * entries for WeChat, Feishu and DingTalk, plus the dialogs the view model asks for (device
 * switch, risk challenge, phone binding). onViewCreated first wires back handling, flow collectors
 * and click listeners. It then picks and shows the starting surface synchronously, and posts
 * launchPreferredLoginEntry so the chosen entry starts after the view is attached. The view model
 * reports progress through flows (countdown, running flags, prompts, navigation events), and each
 * collector re-evaluates button states and the transition cover. Navigation events wait in
 * pendingNavEvent until the fragment is resumed. The flags operatorLoginRequested and
 * preferredOneKeyCoverVisible decide which surface may be launched or shown.
 */
package com.bean.client.account.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.bean.client.account.R
import com.bean.client.account.auth.ThirdPartyLoginApps
import com.bean.client.account.databinding.DialogLoginRiskChallengeBinding
import com.bean.client.account.databinding.FragmentLoginBinding
import com.bean.client.data.remote.ApiConstants
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanSnackbar
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyBeanAppDialogInputStyle
import com.bean.client.shell.ui.applyBeanImeAwareDialogPanel
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.beanAppDialogInputContainer
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Injected through Hilt. The view model comes from viewModels(), so it is scoped to this fragment
 * and outlives view recreation, while every collector below is tied to the view lifecycle.
 */
@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment() {
    internal val viewModel: LoginViewModel by viewModels()
    /**
     * Non-null accessor for the binding, valid only between onCreateView and onDestroyView.
     * Asynchronous callbacks read _binding and return early instead, because this accessor throws
     * once the view is destroyed.
     */
    internal val binding: FragmentLoginBinding get() = _binding!!
    private var _binding: FragmentLoginBinding? = null
    /**
     * Stops a second one-key request while one is in flight. Each callback passed to
     * viewModel.oneKeyLogin sets it back to false, so a later tap can start a new request.
     */
    private var operatorLoginRequested: Boolean = false
    /**
     * Kept so dispatchSystemBack can switch this callback off briefly and let the system back
     * action reach other handlers.
     */
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Holds a navigation event until the fragment is resumed. While it is non-null,
     * updateOAuthTransitionCover keeps the cover shown, so the form cannot be used during the
     * hand-off.
     */
    internal var pendingNavEvent: LoginNavEvent? = null
    /**
     * Makes launchPreferredLoginEntry act only once per fragment instance. onDestroyView never
     * clears it, so a recreated view does not start the preferred entry again.
     */
    private var preferredLoginEntryResolved: Boolean = false
    /**
     * True while the one-key pending surface is shown. applyThirdPartyLoginAvailability then sets
     * the social row to INVISIBLE, keeping its space, instead of VISIBLE.
     */
    private var preferredOneKeyCoverVisible: Boolean = false
    /**
     * Caches the resolved entry, so preparePreferredLoginEntrySurface and
     * launchPreferredLoginEntry use the same result and the resolver runs at most once per
     * fragment instance.
     */
    private var pendingPreferredLoginEntry: PreferredLoginEntry? = null
    /**
     * Created on first use with the application context, so the fragment must already be attached
     * to a context at that point.
     */
    private val loginEntryModeResolver: AndroidLoginEntryModeResolver by lazy {
        AndroidLoginEntryModeResolver(requireContext().applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with attachToRoot false because the fragment manager adds the returned root to
        // the container itself.
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with viewLifecycleOwner, so the callback is removed with the view. While it
        // is enabled, every back press goes to closeLoginSurface instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeLoginSurface()
                }
            }.also { backPressedCallback = it },
        )
        // The host activity must implement RootNavController, or this cast throws.
        val root = requireActivity() as RootNavController
        applyLightLoginBars()
        applyThirdPartyLoginAvailability()

        // Every collector runs in the view's lifecycleScope, so all of them are cancelled when the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.navEvents.collectLatest { event ->
                when (event) {
                    LoginNavEvent.Main,
                    LoginNavEvent.Onboarding,
                    -> {
                        // The event is stored before the cover is updated. That way the cover goes
                        // up at once, even when dispatchPendingNavEvent defers navigation because
                        // the fragment is not resumed.
                        pendingNavEvent = event
                        updateOAuthTransitionCover()
                        dispatchPendingNavEvent(root)
                    }
                }
            }
        }
        // Prompt collectors call show functions that return right after building the dialog, so
        // collectLatest cancelling a previous block does not close dialogs that are already open.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.deviceSwitchPrompts.collectLatest { prompt ->
                showDeviceSwitchPrompt(prompt)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.riskChallengePrompts.collectLatest { prompt ->
                showRiskChallengePrompt(prompt)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.phoneBindPrompts.collectLatest { prompt ->
                showPhoneBindPrompt(prompt)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each time the view reaches RESUMED, this flushes an event that arrived while the
            // fragment was paused or stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                dispatchPendingNavEvent(root)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // A positive value locks the send button and shows the remaining seconds; for example,
            // 30 gives a disabled, half-transparent button with the countdown text for 30. At 0
            // the label comes back and the button is enabled only if the current phone passes
            // isValidChinesePhone.
            viewModel.countdown.collectLatest { sec ->
                if (sec > 0) {
                    binding.btnSendCode.isEnabled = false
                    binding.btnSendCode.alpha = 0.5f
                    binding.btnSendCode.text = getString(R.string.login_resend_countdown, sec)
                } else {
                    binding.btnSendCode.text = getString(R.string.login_send_code)
                    val phone = binding.editPhone.text?.toString().orEmpty().trim()
                    binding.btnSendCode.isEnabled = viewModel.isValidChinesePhone(phone)
                    binding.btnSendCode.alpha = if (binding.btnSendCode.isEnabled) 1f else 0.5f
                    updateLoginEnabled()
                }
            }
        }

        // One watcher serves both fields. It touches the send button only when the countdown is 0,
        // so typing a valid number during a countdown does not re-enable resending.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateLoginEnabled()
                val phone = binding.editPhone.text?.toString().orEmpty().trim()
                if (viewModel.countdown.value == 0) {
                    binding.btnSendCode.isEnabled = viewModel.isValidChinesePhone(phone)
                    binding.btnSendCode.alpha = if (binding.btnSendCode.isEnabled) 1f else 0.5f
                }
            }
        }
        binding.editPhone.addTextChangedListener(watcher)
        binding.editCode.addTextChangedListener(watcher)

        // The phone is checked locally before any request. In the callback a null error means
        // success, and nothing is shown in that case.
        binding.btnSendCode.setOnClickListener {
            val phone = binding.editPhone.text?.toString().orEmpty().trim()
            if (!viewModel.isValidChinesePhone(phone)) {
                snack("请输入正确的中国手机号")
                return@setOnClickListener
            }
            viewModel.sendSmsCode(phone) { err ->
                if (err != null) {
                    snack(err)
                }
            }
        }

        binding.checkAgree.setOnCheckedChangeListener { _, _ ->
            updateLoginEnabled()
        }

        binding.btnLogin.setOnClickListener {
            // agreed = true is passed because continueWithAgreementIfNeeded runs this block only
            // after the checkbox is ticked or the agreement sheet is accepted.
            continueWithAgreementIfNeeded {
                val phone = binding.editPhone.text?.toString().orEmpty().trim()
                val code = binding.editCode.text?.toString().orEmpty().trim()
                viewModel.login(
                    phone = phone,
                    smsCode = code,
                    agreed = true,
                    onToast = LoginResultCallback(this),
                )
            }
        }
        binding.btnOneKeyLogin.setOnClickListener {
            launchOperatorLoginIfNeeded()
        }
        binding.btnOtherPhoneLogin.setOnClickListener {
            showSmsLoginSurface()
            applyLightLoginBars()
        }
        // Each social button goes through continueWithSocialLogin: first a check that the app is
        // installed, then the agreement check, and only then the view model call.
        binding.btnWechatLogin.setOnClickListener {
            continueWithSocialLogin(LoginSocialEntry.WECHAT) {
                viewModel.weChatLogin(
                    activity = requireActivity(),
                    agreed = true,
                    onToast = WeChatLoginResultCallback(this),
                )
            }
        }
        binding.btnFeishuLogin.setOnClickListener {
            continueWithSocialLogin(LoginSocialEntry.FEISHU) {
                viewModel.feishuLogin(
                    activity = requireActivity(),
                    agreed = true,
                    onToast = FeishuLoginResultCallback(this),
                )
            }
        }
        binding.btnDingtalkLogin.setOnClickListener {
            continueWithSocialLogin(LoginSocialEntry.DINGTALK) {
                viewModel.dingTalkLogin(
                    activity = requireActivity(),
                    agreed = true,
                    onToast = DingTalkLoginResultCallback(this),
                )
            }
        }
        // Changes to the running flags re-run updateLoginEnabled, which recomputes every button
        // state and then the transition cover.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.oneKeyLoginRunning.collectLatest {
                updateLoginEnabled()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.weChatLoginRunning.collectLatest {
                updateLoginEnabled()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.dingTalkLoginRunning.collectLatest {
                updateLoginEnabled()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.feishuLoginRunning.collectLatest {
                updateLoginEnabled()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.weChatOpenPlatformAvailable.collectLatest {
                updateLoginEnabled()
            }
        }

        // Both links open the URL in any app that handles ACTION_VIEW.
        binding.linkUserAgreement.setOnClickListener { openUrl(ApiConstants.USER_AGREEMENT_URL) }
        binding.linkPrivacy.setOnClickListener { openUrl(ApiConstants.PRIVACY_POLICY_URL) }

        // The send button starts disabled until the countdown collector or the text watcher works
        // out its real state.
        binding.btnSendCode.isEnabled = false
        binding.btnSendCode.alpha = 0.5f
        // The surface is prepared synchronously so the first frame already shows the chosen
        // layout. The launch is posted so it runs after the view is attached.
        preparePreferredLoginEntrySurface()
        updateLoginEnabled()
        binding.root.post { launchPreferredLoginEntry() }
    }

    /**
     * Three cases, checked in order. No installed entries gives GONE, so the row takes no space. A
     * pending one-key surface gives INVISIBLE, so the space is kept but the row is hidden.
     * Otherwise the row is VISIBLE.
     */
    internal fun applyThirdPartyLoginAvailability() {
        val visibleEntries = LoginSocialEntryPolicy.visibleEntries(
            ThirdPartyLoginApps.availability(requireContext())
        )
        val visibility = when {
            visibleEntries.isEmpty() -> View.GONE
            preferredOneKeyCoverVisible -> View.INVISIBLE
            else -> View.VISIBLE
        }
        binding.loginSmsDivider.visibility = visibility
        binding.loginSocialRow.visibility = visibility
        applySocialEntryRowLayout(visibleEntries)
    }

    /**
     * The row width comes from the policy for the number of visible entries. Each visible button
     * is 111x92 dp, and its left margin is taken by position from itemLeftMarginsDp. With two
     * entries, for example, they use margins [0] and [1], so that list must be at least as long as
     * visibleEntries.
     */
    private fun applySocialEntryRowLayout(visibleEntries: List<LoginSocialEntry>) {
        val layout = LoginSocialEntryPolicy.layoutFor(visibleEntries.size)
        binding.loginSocialRow.updateLayoutParams<ViewGroup.LayoutParams> {
            width = dp(layout.rowWidthDp)
            height = dp(92)
        }
        setSocialEntryVisibility(binding.btnWechatLogin, LoginSocialEntry.WECHAT, visibleEntries)
        setSocialEntryVisibility(binding.btnFeishuLogin, LoginSocialEntry.FEISHU, visibleEntries)
        setSocialEntryVisibility(binding.btnDingtalkLogin, LoginSocialEntry.DINGTALK, visibleEntries)
        visibleEntries.forEachIndexed { index, entry ->
            val view = socialEntryView(entry)
            view.updateLayoutParams<FrameLayout.LayoutParams> {
                width = dp(111)
                height = dp(92)
                leftMargin = dp(layout.itemLeftMarginsDp[index])
            }
        }
    }

    private fun setSocialEntryVisibility(
        view: View,
        entry: LoginSocialEntry,
        visibleEntries: List<LoginSocialEntry>,
    ) {
        view.visibility = if (entry in visibleEntries) View.VISIBLE else View.GONE
    }

    private fun socialEntryView(entry: LoginSocialEntry): View {
        return when (entry) {
            LoginSocialEntry.WECHAT -> binding.btnWechatLogin
            LoginSocialEntry.FEISHU -> binding.btnFeishuLogin
            LoginSocialEntry.DINGTALK -> binding.btnDingtalkLogin
        }
    }

    /**
     * The login button needs a valid phone, a non-empty code and no auth flow running. For
     * example, a valid number, code "123456" and all flags false enable it, while any running flag
     * disables it. Its alpha stays 1 either way.
     */
    internal fun updateLoginEnabled() {
        val b = _binding ?: return
        val phone = b.editPhone.text?.toString().orEmpty().trim()
        val phoneOk = viewModel.isValidChinesePhone(phone)
        val code = b.editCode.text?.toString().orEmpty().trim()
        val codeOk = code.isNotEmpty()
        val authBusy =
            viewModel.oneKeyLoginRunning.value ||
                viewModel.weChatLoginRunning.value ||
                viewModel.dingTalkLoginRunning.value ||
                viewModel.feishuLoginRunning.value
        b.btnLogin.isEnabled = phoneOk && codeOk && !authBusy
        b.btnLogin.alpha = 1f
        // Only social buttons that are visible are updated. Hidden ones keep whatever enabled
        // state and alpha they had last.
        val allowAgreementEntryTaps = !authBusy
        listOf(b.btnWechatLogin, b.btnFeishuLogin, b.btnDingtalkLogin)
            .filter { it.visibility == View.VISIBLE }
            .forEach { entry ->
                entry.isEnabled = allowAgreementEntryTaps
                entry.alpha = if (allowAgreementEntryTaps) 1f else 0.5f
            }
        updateOAuthTransitionCover()
    }

    /**
     * The cover shows while a WeChat, DingTalk or Feishu flow runs or a navigation event is
     * waiting. One-key login is not part of this check. bringToFront lifts the cover above its
     * siblings before it becomes visible.
     */
    internal fun updateOAuthTransitionCover() {
        val b = _binding ?: return
        val shouldCover =
            viewModel.weChatLoginRunning.value ||
                viewModel.dingTalkLoginRunning.value ||
                viewModel.feishuLoginRunning.value ||
                pendingNavEvent != null
        b.loginOauthTransitionCover.apply {
            if (shouldCover) bringToFront()
            visibility = if (shouldCover) View.VISIBLE else View.GONE
        }
    }

    /**
     * Returns early if the view is gone or the entry has already been launched. The entry normally
     * comes from the cache filled in onViewCreated. SMS mode only shows the form. ONE_KEY mode
     * hides the inputs behind the pending surface and starts the operator request.
     */
    fun launchPreferredLoginEntry() {
        if (_binding == null || preferredLoginEntryResolved) {
            return
        }
        preferredLoginEntryResolved = true
        val entry = pendingPreferredLoginEntry ?: resolvePreferredLoginEntry().also {
            pendingPreferredLoginEntry = it
            applyPreferredLoginEntrySurface(it)
        }
        when (entry.mode) {
            LoginEntryMode.SMS_CODE -> {
                showSmsLoginSurface()
                applyLightLoginBars()
                Log.i(SCREEN_TAG, "event=preferred_login_entry_sms")
            }
            LoginEntryMode.ONE_KEY -> {
                showOneKeyPendingSurface()
                applyLightLoginBars()
                Log.i(SCREEN_TAG, "event=preferred_login_entry_one_key_launch")
                launchOperatorLoginIfNeeded()
            }
        }
    }

    private fun preparePreferredLoginEntrySurface() {
        val entry = pendingPreferredLoginEntry ?: resolvePreferredLoginEntry().also {
            pendingPreferredLoginEntry = it
        }
        applyPreferredLoginEntrySurface(entry)
    }

    private fun resolvePreferredLoginEntry(): PreferredLoginEntry {
        // The argument forces SMS entry with no SIM selection, and the device resolver is skipped
        // entirely.
        if (arguments?.getBoolean(ARG_FORCE_SMS_LOGIN_ENTRY, false) == true) {
            return PreferredLoginEntry(
                mode = LoginEntryMode.SMS_CODE,
                simSelection = LoginSimSelection.NONE,
            )
        }
        return loginEntryModeResolver.resolve()
    }

    private fun applyPreferredLoginEntrySurface(entry: PreferredLoginEntry) {
        // The policy maps the entry to its first surface, independent of the launch step that may
        // follow.
        when (LoginPreferredEntrySurfacePolicy.initialSurface(entry)) {
            LoginPreferredEntrySurface.ONE_KEY_PENDING -> showOneKeyPendingSurface()
            LoginPreferredEntrySurface.SMS_VISIBLE -> showSmsLoginSurface()
        }
    }

    /**
     * Hides the form, the one-key controls and the social row alike. The flag set here keeps a
     * later availability refresh from showing the social row again.
     */
    private fun showOneKeyPendingSurface() {
        preferredOneKeyCoverVisible = true
        hideLoginInputSurfaces()
        updateOAuthTransitionCover()
    }

    private fun showSmsLoginSurface() {
        preferredOneKeyCoverVisible = false
        setSmsLoginSurfaceVisible(true)
        updateOAuthTransitionCover()
    }

    private fun showOneKeyLoginSurface() {
        preferredOneKeyCoverVisible = false
        setSmsLoginSurfaceVisible(false)
        updateOAuthTransitionCover()
    }

    /**
     * When visible, the form shows, the one-key controls are GONE and the social row is
     * recomputed. When hidden, the form is INVISIBLE so its space is kept, the one-key controls
     * show, and the divider and social row are INVISIBLE.
     */
    private fun setSmsLoginSurfaceVisible(visible: Boolean) {
        val b = _binding ?: return
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        listOf(b.layoutPhone, b.layoutCode, b.btnLogin).forEach { view ->
            view.visibility = visibility
        }
        if (visible) {
            setOneKeySurfaceVisible(false)
            applyThirdPartyLoginAvailability()
        } else {
            setOneKeySurfaceVisible(true)
            b.loginSmsDivider.visibility = View.INVISIBLE
            b.loginSocialRow.visibility = View.INVISIBLE
        }
    }

    private fun hideLoginInputSurfaces() {
        val b = _binding ?: return
        listOf(b.layoutPhone, b.layoutCode, b.btnLogin).forEach { view ->
            view.visibility = View.INVISIBLE
        }
        setOneKeySurfaceVisible(false)
        b.loginSmsDivider.visibility = View.INVISIBLE
        b.loginSocialRow.visibility = View.INVISIBLE
    }

    private fun setOneKeySurfaceVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden one-key controls take no layout space.
        val visibility = if (visible) View.VISIBLE else View.GONE
        listOf(
            binding.loginLocalPhoneLabel,
            binding.loginLocalPhoneNumber,
            binding.btnOneKeyLogin,
            binding.btnOtherPhoneLogin,
        ).forEach { view ->
            view.visibility = visibility
        }
    }

    /**
     * 发起运营商一键登录取号，通过 [post] 延后到下一帧执行。
     */
    private fun launchOperatorLoginIfNeeded() {
        // An ongoing request is never duplicated: a second tap, or the preferred-entry launch,
        // returns here while the flag is set.
        if (operatorLoginRequested) {
            return
        }
        operatorLoginRequested = true
        // Posted to the next frame. The view may be destroyed before the frame runs, so _binding
        // is checked again first.
        binding.root.post {
            if (_binding == null) {
                return@post
            }
            viewModel.oneKeyLogin(
                activity = requireActivity(),
                agreed = true,
                onToast = OneKeyLoginResultCallback(this),
                onSwitchToSms = {
                    operatorLoginRequested = false
                    showSmsLoginSurface()
                    applyLightLoginBars()
                },
                onCancel = {
                    operatorLoginRequested = false
                    closeLoginSurface()
                },
                onRestoreOneKey = {
                    operatorLoginRequested = false
                    showOneKeyLoginSurface()
                    applyLightLoginBars()
                },
                onComplete = {
                    operatorLoginRequested = false
                },
            )
        }
    }

    /**
     * The cover flag is cleared at once, but navigation is posted so it runs outside the current
     * callback. Once the post runs, the policy picks between popping this destination and a system
     * back, based on whether a previous back-stack entry exists. If the pop finds nothing to pop,
     * it falls back to a system back.
     */
    private fun closeLoginSurface() {
        preferredOneKeyCoverVisible = false
        updateOAuthTransitionCover()
        _binding?.root?.post {
            if (_binding == null || !isAdded) return@post
            val controller = findNavController()
            when (
                LoginCancelNavigationPolicy.actionFor(
                    hasPreviousDestination = controller.previousBackStackEntry != null,
                )
            ) {
                LoginCancelNavigationAction.POP_LOGIN -> {
                    if (!controller.popBackStack()) {
                        dispatchSystemBack()
                    }
                }
                LoginCancelNavigationAction.SYSTEM_BACK -> {
                    dispatchSystemBack()
                }
            }
        }
    }

    /**
     * This fragment's callback is turned off while the dispatcher handles the press, so the press
     * goes to the next handler instead of coming back into closeLoginSurface. The callback is
     * turned on again afterwards.
     */
    private fun dispatchSystemBack() {
        val callback = backPressedCallback
        callback?.isEnabled = false
        requireActivity().onBackPressedDispatcher.onBackPressed()
        callback?.isEnabled = true
    }

    /**
     * If the box is unchecked, the agreement sheet is shown. Accepting it ticks the box and runs
     * the action, unless the view has been destroyed, in which case the action is dropped.
     */
    private fun continueWithAgreementIfNeeded(action: () -> Unit) {
        if (binding.checkAgree.isChecked) {
            action()
            return
        }
        showLoginAgreementSheet(requireActivity()) {
            val b = _binding ?: return@showLoginAgreementSheet
            b.checkAgree.isChecked = true
            action()
        }
    }

    private fun continueWithSocialLogin(
        entry: LoginSocialEntry,
        action: () -> Unit,
    ) {
        // Installation is checked again on every tap, with fresh availability. A missing app shows
        // a snack naming the entry, and no login starts.
        if (!LoginSocialEntryPolicy.isInstalled(
                entry = entry,
                availability = ThirdPartyLoginApps.availability(requireContext()),
            )
        ) {
            snack(getString(R.string.login_social_not_installed, socialEntryLabel(entry)))
            return
        }
        continueWithAgreementIfNeeded(action)
    }

    private fun socialEntryLabel(entry: LoginSocialEntry): String {
        return getString(
            when (entry) {
                LoginSocialEntry.WECHAT -> R.string.login_wechat_button
                LoginSocialEntry.FEISHU -> R.string.login_feishu_button
                LoginSocialEntry.DINGTALK -> R.string.login_dingtalk_button
            },
        )
    }

    /**
     * Does nothing once the view is gone, so late callbacks can call it freely.
     */
    internal fun snack(msg: String) {
        val b = _binding ?: return
        BeanSnackbar.make(b.root, msg, Snackbar.LENGTH_LONG).show()
    }

    internal fun showDeviceSwitchPrompt(prompt: LoginDeviceSwitchPrompt) {
        // Blank parts are dropped before joining. For example, a name "Phone A" and an id "****12"
        // give "Phone A · ****12". If both are blank, the plain message is used unchanged.
        val deviceSummary = listOfNotNull(
            prompt.currentDeviceName?.takeIf { it.isNotBlank() },
            prompt.currentMaskedDeviceId?.takeIf { it.isNotBlank() },
        ).joinToString(" · ")
        val message = if (deviceSummary.isBlank()) {
            prompt.message
        } else {
            getString(
                R.string.login_device_switch_message_with_device,
                prompt.message,
                deviceSummary,
            )
        }
        requireContext().showBeanAppActionDialog(
            title = getString(R.string.login_device_switch_title),
            message = message,
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(android.R.string.cancel),
                    role = BeanAppDialogButtonRole.Cancel,
                ),
                BeanAppDialogButton(
                    text = getString(R.string.login_device_switch_confirm),
                    onClick = {
                        viewModel.confirmDeviceSwitch(
                            prompt = prompt,
                            onToast = DeviceSwitchResultCallback(this),
                        )
                    },
                ),
            ),
        )
    }

    /**
     * Builds the risk sheet as a plain Dialog. The order matters: show first, then set the window
     * layout, then the IME-aware panel, then focus, because the window settings are applied to a
     * window that is already shown.
     */
    internal fun showRiskChallengePrompt(prompt: LoginRiskChallengePrompt) {
        val sheetBinding = DialogLoginRiskChallengeBinding.inflate(layoutInflater)
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(sheetBinding.root)
        dialog.setCanceledOnTouchOutside(true)
        sheetBinding.riskSheetPanel.applyFrostedGlassDialogBackground(
            cornerRadiusPx = dp(26).toFloat(),
        )
        sheetBinding.riskChallengeClose.applyBeanAppDialogCloseIconStyle()
        sheetBinding.riskChallengeMessage.text = riskChallengeMessage(prompt)
        sheetBinding.riskChallengeClose.setOnClickListener {
            dialog.dismiss()
        }
        // Focus moves to the code field before the request. The callback shows either the error or
        // the sent message and focuses the field again, but only while the fragment view exists.
        sheetBinding.riskChallengeSendCode.setOnClickListener {
            focusRiskChallengeCodeInput(dialog, sheetBinding)
            viewModel.sendOAuthRiskSms(prompt) { err ->
                if (_binding != null) {
                    snack(err ?: getString(R.string.login_risk_sms_sent))
                    focusRiskChallengeCodeInput(dialog, sheetBinding)
                }
            }
        }
        sheetBinding.riskChallengeVerify.setOnClickListener {
            submitRiskChallenge(
                dialog = dialog,
                prompt = prompt,
                smsCode = sheetBinding.riskChallengeCodeInput.text?.toString().orEmpty(),
            )
        }
        // Both the verify button and the IME done action submit the same text. Returning true
        // consumes the done action; any other action is left to the default handling.
        sheetBinding.riskChallengeCodeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitRiskChallenge(
                    dialog = dialog,
                    prompt = prompt,
                    smsCode = sheetBinding.riskChallengeCodeInput.text?.toString().orEmpty(),
                )
                true
            } else {
                false
            }
        }
        dialog.show()
        configureRiskChallengeSheetWindow(dialog)
        dialog.window?.decorView?.applyBeanImeAwareDialogPanel(
            panel = sheetBinding.riskSheetPanel,
        )
        focusRiskChallengeCodeInput(dialog, sheetBinding)
    }

    /**
     * If the dialog window has no focus yet, a one-shot listener waits for focus, removes itself
     * and then posts the focus request, and an immediate posted attempt is made as well. If the
     * window already has focus, one posted attempt is made. When the window is null, the input
     * view itself stands in for the decor view.
     */
    private fun focusRiskChallengeCodeInput(dialog: Dialog, sheetBinding: DialogLoginRiskChallengeBinding) {
        val sheetInput = sheetBinding.riskChallengeCodeInput
        val decorView = dialog.window?.decorView ?: sheetInput
        if (!decorView.hasWindowFocus()) {
            decorView.viewTreeObserver.addOnWindowFocusChangeListener(
                object : ViewTreeObserver.OnWindowFocusChangeListener {
                    override fun onWindowFocusChanged(hasFocus: Boolean) {
                        if (!hasFocus || !decorView.viewTreeObserver.isAlive) {
                            return
                        }
                        decorView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                        decorView.post {
                            sheetInput.focusAndConfirmKeyboard()
                        }
                    }
                },
            )
            decorView.post {
                sheetInput.focusAndConfirmKeyboard()
            }
            return
        }
        decorView.post {
            sheetInput.focusAndConfirmKeyboard()
        }
    }

    private fun submitRiskChallenge(
        dialog: Dialog,
        prompt: LoginRiskChallengePrompt,
        smsCode: String,
    ) {
        // The sheet is dismissed before verification starts, and the result comes back only
        // through the callback.
        dialog.dismiss()
        viewModel.verifyOAuthRiskChallenge(
            prompt = prompt,
            smsCode = smsCode,
            onToast = VerifyRiskChallengeCallback(this),
        )
    }

    private fun riskChallengeMessage(prompt: LoginRiskChallengePrompt): String {
        // The masked bound phone replaces the server message when present; a null or blank value
        // falls back to prompt.message.
        val phone = prompt.maskedBoundPhone.orEmpty()
        return if (phone.isBlank()) {
            prompt.message
        } else {
            getString(R.string.login_risk_sheet_message_with_phone, phone)
        }
    }

    private fun configureRiskChallengeSheetWindow(dialog: Dialog) {
        // The sheet is the screen width minus 20 dp, but never less than 300 dp. For example, 1080
        // px at density 3 gives 1080 - 60 = 1020 px, which is above the 900 px floor.
        val sheetWidth = (
            resources.displayMetrics.widthPixels -
                dp(20)
            ).coerceAtLeast(dp(300))
        dialog.window?.apply {
            // A transparent window background leaves only the panel's frosted background visible,
            // and a 0.16 dim shades the screen behind the sheet.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.16f)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            decorView.setPadding(0, 0, 0, 0)
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                y = dp(RISK_CHALLENGE_SHEET_BOTTOM_MARGIN_DP)
            }
            setLayout(
                sheetWidth,
                dp(RISK_CHALLENGE_SHEET_HEIGHT_DP),
            )
            // Asks for the keyboard whenever the window gets focus, and resizes the window so the
            // bottom-anchored sheet stays above the keyboard.
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
            )
        }
    }

    /**
     * A mandatory prompt drops the skip button and turns off cancelling by back press or outside
     * taps. Send and confirm do not close the dialog, so the user can request a code and retry on
     * the same dialog.
     */
    internal fun showPhoneBindPrompt(prompt: LoginPhoneBindPrompt) {
        val container = requireContext().beanAppDialogInputContainer()
        val phoneInput = EditText(requireContext()).apply {
            hint = getString(R.string.login_bind_phone_hint)
            inputType = InputType.TYPE_CLASS_PHONE
            applyBeanAppDialogInputStyle()
        }
        val codeInput = EditText(requireContext()).apply {
            hint = getString(R.string.login_bind_code_hint)
            inputType = InputType.TYPE_CLASS_NUMBER
            applyBeanAppDialogInputStyle()
        }
        container.addView(phoneInput)
        container.addView(codeInput)

        val buttons = buildList {
            if (!prompt.mandatory) {
                add(
                    BeanAppDialogButton(
                        text = getString(R.string.login_bind_phone_skip),
                        role = BeanAppDialogButtonRole.Cancel,
                        onClick = {
                            viewModel.skipPhoneBind(prompt, SkipPhoneBindCallback(this@LoginFragment))
                        },
                    ),
                )
            }
            add(
                BeanAppDialogButton(
                    text = getString(R.string.login_bind_phone_send_code),
                    dismissOnClick = false,
                ),
            )
            add(
                BeanAppDialogButton(
                    text = getString(R.string.login_bind_phone_action),
                    dismissOnClick = false,
                ),
            )
        }

        val dialog = requireContext().showBeanAppActionDialog(
            title = getString(
                if (prompt.mandatory) R.string.login_bind_phone_mandatory_title
                else R.string.login_bind_phone_title,
            ),
            message = prompt.message,
            contentView = container,
            buttons = buttons,
            cancelable = !prompt.mandatory,
            canceledOnTouchOutside = !prompt.mandatory,
            onButtonsCreated = { _, buttonViews ->
                val sendButton = buttonViews[if (prompt.mandatory) 0 else 1] as TextView
                val confirmButton = buttonViews[if (prompt.mandatory) 1 else 2] as TextView
                sendButton.setOnClickListener {
                    viewModel.sendPhoneBindSms(phoneInput.text?.toString().orEmpty()) { err ->
                        if (_binding != null) {
                            snack(err ?: getString(R.string.login_bind_phone_sms_sent))
                        }
                    }
                }
                confirmButton.setOnClickListener {
                    viewModel.bindPhoneAfterLogin(
                        prompt = prompt,
                        phone = phoneInput.text?.toString().orEmpty(),
                        smsCode = codeInput.text?.toString().orEmpty(),
                        onToast = BindPhoneCallback(this@LoginFragment),
                    )
                }
            },
        )
        // Cancelling the dialog is treated as a skip, with its own callback kept apart from the
        // skip button's.
        dialog.setOnCancelListener {
            viewModel.skipPhoneBind(prompt, SkipPhoneBindDismissCallback(this@LoginFragment))
        }
    }

    private fun dialogInputContainer(): LinearLayout = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        val horizontal = dp(20)
        setPadding(horizontal, dp(8), horizontal, 0)
    }

    /**
     * Converts dp to pixels and truncates the result. For example, 20 dp at density 2.75 gives 55
     * px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** 状态栏与导航栏均使用浅色样式。 */
    private fun applyLightLoginBars() {
        BeanEdgeToEdge.apply(
            window = requireActivity().window,
            lightStatusBars = true,
            lightNavigationBars = true,
        )
    }

    /**
     * Uses the nullable activity and the default bar settings, so it is harmless while the
     * fragment is being torn down.
     */
    private fun restoreDefaultBars() {
        activity?.window?.let { w ->
            BeanEdgeToEdge.apply(w)
        }
    }

    /**
     * Navigates only when the fragment is resumed. The event is cleared before navigating, so when
     * both the flow and the resume hook call this, navigation happens only once.
     */
    internal fun dispatchPendingNavEvent(root: RootNavController) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        val event = pendingNavEvent ?: return
        pendingNavEvent = null
        when (event) {
            LoginNavEvent.Main -> root.navigateLoginToMain()
            LoginNavEvent.Onboarding -> root.navigateLoginToOnboarding()
        }
    }

    override fun onDestroyView() {
        // The bars are restored while the activity window is still reachable. The binding is
        // nulled last, so later callbacks that check _binding stop.
        restoreDefaultBars()
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * Boolean argument key read by resolvePreferredLoginEntry; true forces the SMS surface.
         */
        const val ARG_FORCE_SMS_LOGIN_ENTRY: String = "force_sms_login_entry"
        private const val SCREEN_TAG: String = "LoginFragment"
        /**
         * Delay before the second focus-and-keyboard attempt made by focusAndConfirmKeyboard.
         */
        private const val RISK_CHALLENGE_FOCUS_RETRY_DELAY_MS: Long = 120L
        private const val RISK_CHALLENGE_SHEET_HEIGHT_DP: Int = 268
        private const val RISK_CHALLENGE_SHEET_BOTTOM_MARGIN_DP: Int = 0

        /**
         * Skips views that are not attached. Otherwise it focuses the field, moves the cursor to
         * the end of its text, and asks the input method to show the keyboard.
         */
        private fun EditText.focusAndShowKeyboard() {
            if (!isAttachedToWindow) {
                return
            }
            isFocusableInTouchMode = true
            requestFocusFromTouch()
            requestFocus()
            setSelection(text?.length ?: 0)
            val imeManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imeManager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * Tries once now and once more after RISK_CHALLENGE_FOCUS_RETRY_DELAY_MS, in case the
         * first request came before the window was ready.
         */
        private fun EditText.focusAndConfirmKeyboard() {
            focusAndShowKeyboard()
            postDelayed({ focusAndShowKeyboard() }, RISK_CHALLENGE_FOCUS_RETRY_DELAY_MS)
        }

        /**
         * Makes the private focus routine reachable from elsewhere in the module.
         */
        internal fun focusRiskChallengeCodeInputFocusAndConfirmKeyboard(input: EditText) {
            input.focusAndConfirmKeyboard()
        }
    }
}
