/*
 * Hosts the root navigation graph and serves as the RootNavController that the root fragments
 * call. onCreate either starts the graph or, before consent, shows a static home under a
 * non-cancelable consent dialog, and accepting that dialog starts the same path. Launch and new
 * intents wait in pendingNavigationIntent until the main shell is shown, and push routes open at
 * once or wait in pendingMainRoute or pendingPushOpenRequest. Once the graph starts, six
 * collectors run while the activity is at least STARTED. The internal prompt methods show the
 * dialogs that the activity-scoped directLoginViewModel needs.
 */
package com.bean.client

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.MotionEvent
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.bean.client.account.databinding.DialogLoginRiskChallengeBinding
import com.bean.client.account.ui.LoginDeviceSwitchPrompt
import com.bean.client.account.ui.LoginPhoneBindPrompt
import com.bean.client.account.ui.LoginRiskChallengePrompt
import com.bean.client.account.ui.LoginViewModel
import com.bean.client.data.remote.AuthRequiredEvent
import com.bean.client.data.remote.BusinessErrorEvent
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.MetaApiService
import com.bean.client.data.session.SessionRepository
import com.bean.client.data.sms.SmsNotificationRepository
import com.bean.client.databinding.ActivityMainBinding
import com.bean.client.databinding.DialogAppConsentBinding
import com.bean.client.files.ui.FileDetailActivity
import com.bean.client.files.ui.FilesListActivity
import com.bean.client.home.data.ShareHomepageSetupRepository
import com.bean.client.home.ui.ShareHomepageSetupSheet
import com.bean.client.me.ui.AccountSecurityFragment
import com.bean.client.push.PushNavigationIntentContract
import com.bean.client.push.PushNotificationRoute
import com.bean.client.push.PushOpenRequest
import com.bean.client.push.PushWebActivity
import com.bean.client.push.PushWebUrlBuilder
import com.bean.client.recording.api.RecordingActiveState
import com.bean.client.recording.navigation.RecordingHomepageSetupPresenter
import com.bean.client.recording.navigation.RecordingHomepageSetupPresenterRegistry
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.shell.navigation.MainNavigationIntents
import com.bean.client.shell.navigation.MainTabIndices
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bean.client.ui.main.MainShellFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The launcher and the host of the root navigation (splash, login, onboarding, main shell and the
 * pages opened from Me). On first launch the privacy agreement is asked for over a static copy of
 * the home page; nothing starts until it is accepted.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), RootNavController {

    /**
     * Its hasStoredToken() gates the session-dependent steps: the guest-home restore, the SMS
     * prompt and deferred push opens.
     */
    @Inject
    lateinit var sessionRepository: SessionRepository

    @Inject
    lateinit var recordingActiveState: RecordingActiveState

    /**
     * Asked whether to show the SMS-notification prompt, and sent the user's answer.
     */
    @Inject
    lateinit var smsNotificationRepository: SmsNotificationRepository

    @Inject
    lateinit var deliverablesApiService: DeliverablesApiService

    /**
     * Its init config supplies the help-and-feedback page URL.
     */
    @Inject
    lateinit var metaApiService: MetaApiService

    /**
     * Passed on to the share homepage setup sheet each time the presenter shows it.
     */
    @Inject
    lateinit var shareHomepageSetupRepository: ShareHomepageSetupRepository

    /**
     * Assigned in onCreate before setContentView, and every later use depends on that having run.
     */
    internal lateinit var binding: ActivityMainBinding

    /**
     * Activity-scoped login state for sign-ins that finish outside the login page (an OAuth app
     * returning to the activity); its prompts and navigation are handled here.
     */
    internal val directLoginViewModel: LoginViewModel by ViewModelLazy(
        LoginViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityViewModelFactoryProvider(this),
        ActivityViewModelCreationExtrasProvider(null, this),
    )

    /** A push open that needs a session, kept while the login page is shown. */
    internal var pendingPushOpenRequest: PushOpenRequest? = null

    /** A route waiting for the main shell to exist (the cold start). */
    private var pendingMainRoute: PushNotificationRoute? = null
    /**
     * Taken from the launch intent only on a fresh creation, so a recreated activity does not
     * replay old extras. It is replaced by onNewIntent and set to null once read.
     */
    private var pendingNavigationIntent: Intent? = null
    /**
     * Set once in startRootNavigation. While false, the graph is not set and the navigation
     * helpers return early or report nothing shown, as happens while consent is pending.
     */
    private var rootNavigationStarted = false
    /**
     * When true, the next arrival on the main shell or a finished login closes this activity
     * instead of staying, which returns the user to the screen that asked for the login.
     */
    private var returnToCallerOnLoginClose = false
    /**
     * Holds the one visible business-error dialog, so a newer error replaces it and onDestroy can
     * dismiss it.
     */
    private var businessErrorDialog: Dialog? = null

    /** Opens the homepage setup sheet for a share that needs a homepage, on whichever screen shares. */
    private val homepageSetupPresenter = object : RecordingHomepageSetupPresenter {
        // Registered while this activity exists, so any screen that shares can show the sheet over
        // the activity it passes in.
        override fun show(activity: Activity, onCreated: () -> Unit) =
            ShareHomepageSetupSheet.show(activity, shareHomepageSetupRepository, onCreated)
    }

    /**
     * Looked up on every access. The cast throws if the nav host fragment is missing, so callers
     * first check rootNavigationStarted or rely on onCreate having set the content.
     */
    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window)
        RecordingHomepageSetupPresenterRegistry.install(homepageSetupPresenter)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the launching intent's extras to apply once the main shell is shown.
        if (savedInstanceState == null) {
            pendingNavigationIntent = intent
        }
        // An accepted agreement skips the dialog: the static home is hidden, and the brand overlay
        // shows only on a fresh launch until the first non-splash destination.
        if (AppConsentStore(this).hasAcceptedCurrentAgreement) {
            showConsentStaticHome(false)
            binding.appLaunchBrand.root.isVisible = savedInstanceState == null
            startRootNavigation(savedInstanceState)
        } else {
            // Before consent, only the static home copy and the dialog are shown, and nothing is
            // navigated.
            binding.appLaunchBrand.root.isVisible = false
            showConsentStaticHome(true)
            showAppConsentDialog()
        }
    }

    /**
     * setIntent makes getIntent return the newest intent. With the shell showing, every extra is
     * applied now. On another started page, only the push opens, and because routePushIn takes it
     * out of the intent, the later read of the same intent cannot open it again. On splash or
     * before consent, the whole intent waits for onMainShown.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        pendingNavigationIntent = intent
        if (rootNavigationStarted && isMainShown()) {
            consumeNavigationIntent()
        } else if (rootNavigationStarted && !isOnDestination(R.id.splashFragment)) {
            // A tapped push opens at once over any page; the intent's other extras wait for the shell.
            routePushIn(intent)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A touch anywhere collapses the expanded conversation player of the home or history tab.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // Acts only on ACTION_DOWN, so each gesture collapses the player at most once. The
            // event still goes on to the views.
            mainShell()?.collapseHomeConversationPlaybackFromGlobalTouch(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // Removes the presenter installed in onCreate, and closes the error dialog before the
        // window goes away.
        RecordingHomepageSetupPresenterRegistry.clear(homepageSetupPresenter)
        businessErrorDialog?.dismiss()
        businessErrorDialog = null
        super.onDestroy()
    }

    /**
     * Exactly one of the static home and the nav host is visible: true shows the static copy with
     * its bottom bar, and false shows the real navigation.
     */
    private fun showConsentStaticHome(visible: Boolean) {
        binding.appConsentStaticHome.isVisible = visible
        binding.appConsentStaticBottomNav.root.isVisible = visible
        binding.navHostFragment.isVisible = !visible
    }

    private fun showAppConsentDialog() {
        val dialogBinding = DialogAppConsentBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogBinding.root)
        // Only the two buttons close it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The transparent window background lets the dialog layout draw its own shape.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogBinding.appConsentAgree.setOnClickListener {
            // The acceptance is stored before navigation starts, so a recreation after this takes
            // the accepted path in onCreate.
            AppConsentStore(this).acceptCurrentAgreement()
            dialog.dismiss()
            onAppConsentAccepted()
        }
        dialogBinding.appConsentDecline.setOnClickListener {
            // Declining leaves everything unstarted and closes the app.
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * The app-level initialisation that waited for consent runs before the graph starts. Passing
     * null to startRootNavigation means no guest-home restore is tried.
     */
    private fun onAppConsentAccepted() {
        (application as BeanApplication).initializeAfterPrivacyConsent()
        showConsentStaticHome(false)
        startRootNavigation(null)
        when (postConsentDestination()) {
            PostConsentDestination.MAIN -> Unit
            PostConsentDestination.LOGIN -> {
                // The login asked for by the launching screen replaces the splash.
                returnToCallerOnLoginClose = pendingNavigationIntent
                    ?.getBooleanExtra(MainNavigationIntents.EXTRA_RETURN_TO_CALLER_ON_LOGIN_CLOSE, false) == true
                // Cleared so that onMainShown does not read the same login request a second time.
                pendingNavigationIntent = null
                navigateSplashToLogin()
            }
        }
    }

    /**
     * An intent with EXTRA_OPEN_LOGIN set to true gives LOGIN. A missing intent or a false extra
     * gives MAIN.
     */
    private fun postConsentDestination(): PostConsentDestination =
        if (pendingNavigationIntent?.getBooleanExtra(MainNavigationIntents.EXTRA_OPEN_LOGIN, false) == true) {
            PostConsentDestination.LOGIN
        } else {
            PostConsentDestination.MAIN
        }

    /**
     * Runs at most once per activity instance, so the graph, the destination listener and the
     * collectors are each set up only once.
     */
    private fun startRootNavigation(savedInstanceState: Bundle?) {
        if (rootNavigationStarted) return
        rootNavigationStarted = true
        navController.setGraph(R.xml.nav_root)
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id != R.id.splashFragment) {
                binding.appLaunchBrand.root.isVisible = false
            }
            if (destination.id == R.id.mainShellFragment) {
                if (returnToCallerOnLoginClose) {
                    // Login opened for another screen was left without signing in: back to it.
                    returnToCallerOnLoginClose = false
                    finish()
                    return@addOnDestinationChangedListener
                }
                // Posted so the shell fragment has a chance to be committed before onMainShown
                // looks for it.
                binding.root.post { onMainShown() }
            }
        }
        // Only a restored activity can come back on the login page.
        if (savedInstanceState != null) {
            restoreGuestHomeIfNeeded()
        }
        // The six collectors start on each STARTED and are cancelled on STOPPED, so no event is
        // handled while the activity is stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeAuthRequiredEvents() }
                launch { observeBusinessErrorEvents() }
                launch { observeDirectLoginNavEvents() }
                launch { observeDirectLoginDeviceSwitchPrompts() }
                launch { observeDirectLoginPhoneBindPrompts() }
                launch { observeDirectLoginRiskChallengePrompts() }
            }
        }
    }

    /**
     * A process restored on the login page without a stored session goes back to the guest home
     * instead of holding the user on login.
     */
    private fun restoreGuestHomeIfNeeded() {
        // Read before the coroutine starts, so the decision uses the destination as it was
        // restored.
        val restoredLogin = navController.currentDestination?.id == R.id.loginFragment
        lifecycleScope.launch {
            // StartupRestorePolicy decides from the three facts, and a true result sends the user
            // to the main home tab.
            val restore = StartupRestorePolicy.shouldRestoreGuestHome(
                consentAccepted = AppConsentStore(this@MainActivity).hasAcceptedCurrentAgreement,
                hasStoredLoginSession = sessionRepository.hasStoredToken(),
                restoredDestinationIsLogin = restoredLogin,
            )
            if (restore) navigateToMainHome()
        }
    }

    /**
     * Posted, so by the time it runs the destination may have changed, which is why isMainShown is
     * checked again. While the shell fragment is still missing, it keeps re-posting itself as long
     * as the main destination stays current. The order is intent extras, SMS prompt, queued push
     * route, then the request that waited for a session.
     */
    private fun onMainShown() {
        if (!isMainShown()) return
        if (mainShell() == null) {
            // The shell's fragment is committed after the destination changes.
            binding.root.post { onMainShown() }
            return
        }
        consumeNavigationIntent()
        promptSmsNotificationIfNeeded()
        pendingMainRoute?.let { route ->
            pendingMainRoute = null
            openPushRoute(route)
        }
        if (pendingPushOpenRequest != null) {
            // Read again into a local because the property is a mutable var.
            val request = pendingPushOpenRequest ?: return
            lifecycleScope.launch {
                // Without a stored token the request stays pending, so a later showing of the main
                // shell tries again.
                if (sessionRepository.hasStoredToken()) {
                    pendingPushOpenRequest = null
                    routePushOpen(request)
                }
            }
        }
    }

    /** Asks a signed-in user once per process whether to receive SMS notifications, if the backend wants it asked. */
    private fun promptSmsNotificationIfNeeded() {
        // The flag lives in the companion, so it holds for every instance until the process ends.
        // It is tested again inside the coroutine because the token check suspends. A guest
        // without a token is not marked as checked, and a failed shouldPrompt counts as "no" but
        // still marks the check as done.
        if (smsNotificationPromptChecked) return
        lifecycleScope.launch {
            if (smsNotificationPromptChecked || !sessionRepository.hasStoredToken()) return@launch
            smsNotificationPromptChecked = true
            if (!runCatching { smsNotificationRepository.shouldPrompt() }.getOrDefault(false)) return@launch
            // The activity may have finished while shouldPrompt was suspended.
            if (isFinishing || isDestroyed) return@launch
            showBeanAppActionDialog(
                title = getString(R.string.main_sms_notification_prompt_title),
                message = getString(R.string.main_sms_notification_prompt_message),
                buttons = listOf(
                    BeanAppDialogButton(
                        text = getString(R.string.main_sms_notification_prompt_decline),
                        role = BeanAppDialogButtonRole.Cancel,
                        onClick = { submitSmsNotificationPrompt(false) },
                    ),
                    BeanAppDialogButton(
                        text = getString(R.string.main_sms_notification_prompt_allow),
                        onClick = { submitSmsNotificationPrompt(true) },
                    ),
                ),
            )
        }
    }

    /**
     * The failure text is read before launching and is also passed to the repository. An exception
     * gives a null result, so any outcome other than success shows the returned message or,
     * failing that, this text.
     */
    private fun submitSmsNotificationPrompt(allow: Boolean) {
        val failure = getString(R.string.main_sms_notification_prompt_failed)
        lifecycleScope.launch {
            val result = runCatching { smsNotificationRepository.submitPrompt(allow, failure) }.getOrNull()
            if (result?.success != true) toast(result?.message ?: failure)
        }
    }

    /** Reads the extras other screens and push notifications put on the intent, once. */
    private fun consumeNavigationIntent() {
        // Reads the intent once and then clears it. The push is routed first, and a login request
        // then ends the method, so tab extras are ignored. Otherwise only the first match applies:
        // a non-blank customer id, then a template source, then the voice-tab flag, then a tab
        // index defaulting to HOME, then the home-tab flag.
        val source = pendingNavigationIntent ?: return
        pendingNavigationIntent = null
        routePushIn(source)
        if (source.getBooleanExtra(MainNavigationIntents.EXTRA_OPEN_LOGIN, false)) {
            returnToCallerOnLoginClose =
                source.getBooleanExtra(MainNavigationIntents.EXTRA_RETURN_TO_CALLER_ON_LOGIN_CLOSE, false)
            navigateGlobalToLogin()
            return
        }
        // With no shell found, the remaining extras are dropped, because the intent is already
        // cleared.
        val shell = mainShell() ?: return
        val customerId = source.getStringExtra(MainNavigationIntents.EXTRA_OPEN_VOICE_CUSTOMER_ID)
        val templateSource = source.getStringExtra(MainNavigationIntents.EXTRA_RECORDING_TEMPLATE_SOURCE)
        when {
            !customerId.isNullOrBlank() -> shell.openVoiceTabForCustomer(customerId)
            templateSource != null -> shell.openVoiceTab(source.recordingTemplateBinding(templateSource))
            source.getBooleanExtra(MainNavigationIntents.EXTRA_OPEN_VOICE_TAB, false) -> shell.openVoiceTab()
            source.hasExtra(MainNavigationIntents.EXTRA_OPEN_MAIN_TAB_INDEX) ->
                shell.openMainTab(source.getIntExtra(MainNavigationIntents.EXTRA_OPEN_MAIN_TAB_INDEX, MainTabIndices.HOME))
            source.getBooleanExtra(MainNavigationIntents.EXTRA_OPEN_HOME_TAB, false) -> shell.openHomeTab()
        }
    }

    /** Opens the push an intent carries, if any, taking it out of the intent. */
    private fun routePushIn(intent: Intent) {
        // Only a request that PushNavigationIntentContract.consume returns is opened, inside
        // lifecycleScope.
        PushNavigationIntentContract.consume(intent)?.let { request ->
            lifecycleScope.launch { routePushOpen(request) }
        }
    }

    /**
     * templateId is null when its extra is absent, rather than 0, because hasExtra is tested
     * first. The result of normalized() may be null.
     */
    private fun Intent.recordingTemplateBinding(templateSource: String): RecordingTemplateBinding? =
        RecordingTemplateBinding(
            source = templateSource,
            templateId = MainNavigationIntents.EXTRA_RECORDING_TEMPLATE_ID
                .takeIf { hasExtra(it) }
                ?.let { getLongExtra(it, 0L) },
            templateCode = getStringExtra(MainNavigationIntents.EXTRA_RECORDING_TEMPLATE_CODE),
            templateName = getStringExtra(MainNavigationIntents.EXTRA_RECORDING_TEMPLATE_NAME),
            cardType = getStringExtra(MainNavigationIntents.EXTRA_RECORDING_TEMPLATE_CARD_TYPE),
            sceneId = getStringExtra(MainNavigationIntents.EXTRA_RECORDING_TEMPLATE_SCENE_ID),
            sceneName = getStringExtra(MainNavigationIntents.EXTRA_RECORDING_TEMPLATE_SCENE_NAME),
            deliverableId = getStringExtra(MainNavigationIntents.EXTRA_RECORDING_TEMPLATE_DELIVERABLE_ID),
        ).normalized()

    /**
     * If the shell is showing, the route opens now. If the shell is lower on the back stack,
     * everything above it is popped first. Otherwise, for example before the graph starts or with
     * no shell on the stack, the route waits for onMainShown.
     */
    internal fun openPushRouteWhenMainReady(route: PushNotificationRoute) {
        if (isMainShown()) {
            openPushRoute(route)
        } else if (rootNavigationStarted && navController.popBackStack(R.id.mainShellFragment, false)) {
            // A page over the shell closes first; the route opens on the shell at once.
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
            openPushRoute(route)
        } else {
            // Only the latest route is kept, because a second route waiting here replaces the
            // first.
            pendingMainRoute = route
        }
    }

    /**
     * Routes that go through mainShell() do nothing if the shell fragment is not present.
     */
    private fun openPushRoute(route: PushNotificationRoute) {
        when (route) {
            PushNotificationRoute.None -> Unit
            is PushNotificationRoute.Unavailable -> toast(route.message)
            is PushNotificationRoute.RecordingPage -> mainShell()?.openVoiceTab()
            is PushNotificationRoute.RecordingDetail -> mainShell()?.openRecordingDetail(route.recordId, defaultTab = route.section.name)
            is PushNotificationRoute.DeliverableDetail ->
                openDeliverable(route.deliverableId, route.fallbackRecordId, route.targetToast)
            is PushNotificationRoute.DeliverableTask ->
                openDeliverable(route.deliverableId, route.fallbackRecordId, route.targetToast)
            is PushNotificationRoute.DeliverablesList -> {
                // A blank target toast is skipped, and a non-blank one goes to ToastReference
                // before the list screen starts.
                route.targetToast.takeIf { it.isNotBlank() }?.let(ToastReference(this))
                startActivity(Intent(this, FilesListActivity::class.java))
            }
            is PushNotificationRoute.SummaryWebPage -> startActivity(
                PushWebActivity.intent(this, route.summaryUrl, getString(R.string.push_web_summary_title)),
            )
            is PushNotificationRoute.UserFeedbackDetail ->
                lifecycleScope.launch { openFeedbackDetailFromPush(route.feedbackId) }
            is PushNotificationRoute.AccountSecurity -> navigate(
                R.id.accountSecurityFragment,
                args = Bundle().apply { putBoolean(AccountSecurityFragment.ARG_OPEN_LOGIN_DEVICES, route.openLoginDevices) },
            )
        }
    }

    /**
     * With a blank deliverable id, the fallback record's detail opens in the shell, or nothing
     * opens when that id is blank too. Otherwise both ids travel to the detail screen as string
     * extras.
     */
    private fun openDeliverable(deliverableId: String, fallbackRecordId: String, targetToast: String) {
        targetToast.takeIf { it.isNotBlank() }?.let(ToastReference(this))
        if (deliverableId.isBlank()) {
            if (fallbackRecordId.isNotBlank()) mainShell()?.openRecordingDetail(fallbackRecordId)
            return
        }
        startActivity(
            Intent(this, FileDetailActivity::class.java)
                .putExtra("deliverable_id", deliverableId)
                .putExtra("record_id", fallbackRecordId),
        )
    }

    /**
     * Searches the nav host's child fragments and returns null when the host or a shell fragment
     * is missing.
     */
    private fun mainShell(): MainShellFragment? =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            ?.childFragmentManager
            ?.fragments
            ?.firstOrNull { it is MainShellFragment } as? MainShellFragment

    private fun isMainShown(): Boolean =
        rootNavigationStarted && navController.currentDestination?.id == R.id.mainShellFragment

    private fun isOnDestination(id: Int): Boolean =
        rootNavigationStarted && navController.currentDestination?.id == id

    // ---- RootNavController ----

    private fun navigate(destination: Int, popUpTo: Int? = null, inclusive: Boolean = false, args: Bundle? = null) {
        // Single-top keeps a second copy of the current destination from stacking on top of it.
        // popUpTo with inclusive also removes that entry.
        val options = NavOptions.Builder().setLaunchSingleTop(true)
        if (popUpTo != null) options.setPopUpTo(popUpTo, inclusive)
        navController.navigate(destination, args, options.build())
    }

    /** Back to the main shell if it is on the back stack, else a fresh main shell as the root. */
    private fun navigateToMain() {
        // popBackStack returns false when the shell is not on the stack. Then a new shell replaces
        // the whole graph's stack, so back leaves the app.
        if (!navController.popBackStack(R.id.mainShellFragment, false)) {
            navigate(R.id.mainShellFragment, popUpTo = R.id.nav_root, inclusive = true)
        }
    }

    override fun navigateGlobalToLogin() {
        // Does nothing before the graph starts, or when login is already the current page.
        if (!rootNavigationStarted || isOnDestination(R.id.loginFragment)) return
        navigate(R.id.loginFragment)
    }

    override fun navigateLoginToMain() {
        // Ends the activity instead of showing main when the login was opened for another screen.
        if (returnToCallerOnLoginClose) {
            // Opened for a sign-in from another screen: go back to it.
            returnToCallerOnLoginClose = false
            finish()
            return
        }
        navigateToMain()
    }

    override fun navigateLoginToOnboarding() {
        // Removes login from the stack so back from onboarding does not return to it. The
        // direct-login path below keeps the stack.
        navigate(R.id.industryOnboardingFragment, popUpTo = R.id.loginFragment, inclusive = true)
    }

    internal fun navigateDirectLoginToOnboarding() {
        navigate(R.id.industryOnboardingFragment)
    }

    override fun navigateOnboardingToMain() {
        navigateToMain()
    }

    override fun navigateOnboardingToPrevious(): Boolean {
        // Returns false when there is no previous entry or it is login or splash, leaving the
        // caller to handle back itself.
        val previous = navController.previousBackStackEntry?.destination?.id ?: return false
        if (previous == R.id.loginFragment || previous == R.id.splashFragment) return false
        return navController.popBackStack()
    }

    override fun navigateSavedOnboardingToPrevious(): Boolean = navigateOnboardingToPrevious()

    override fun navigateToMainHome() {
        // When the shell is not yet among the nav host's fragments, only the navigation happens,
        // and the home tab is not selected.
        navigateToMain()
        mainShell()?.openHomeTab()
    }

    override fun navigateSplashToLogin() {
        navigate(R.id.loginFragment, popUpTo = R.id.splashFragment, inclusive = true)
    }

    override fun navigateSplashToMain() {
        navigate(R.id.mainShellFragment, popUpTo = R.id.splashFragment, inclusive = true)
    }

    override fun navigateMainToOnboarding() {
        navigate(R.id.industryOnboardingFragment)
    }

    override fun navigateMainToPersonalLexicon() {
        navigate(R.id.personalLexiconFragment)
    }

    override fun navigateMainToMyHomepage() {
        navigate(R.id.myHomepageFragment)
    }

    override fun navigateMainToProfileFavorites() {
        navigate(R.id.profileFavoritesFragment)
    }

    override fun navigateMainToRecycleBin() {
        navigate(R.id.recycleBinFragment)
    }

    override fun navigateMainToAccountSecurity() {
        navigate(R.id.accountSecurityFragment)
    }

    override fun navigateMainToHelpFeedback() {
        // A failed config call, a missing feedback field, or a URL that fails isSafeHttpUrl all
        // lead to the same "unavailable" toast.
        lifecycleScope.launch {
            val feedback = runCatching { metaApiService.initConfig().entity?.h5?.feedback }
                .getOrNull()
                ?.takeIf { PushWebUrlBuilder.isSafeHttpUrl(it) }
            if (feedback == null) {
                toast(getString(R.string.main_help_feedback_unavailable))
                return@launch
            }
            startActivity(
                PushWebActivity.intent(
                    this@MainActivity,
                    PushWebUrlBuilder.feedbackPage(feedback),
                    getString(R.string.main_help_feedback_title),
                    true,
                    "me",
                    "help_feedback",
                    true,
                ),
            )
        }
    }

    // ---- session and business errors ----

    /** Already on the login page (or before the root navigation started) nothing more is done. */
    internal fun shouldNavigateForAuthRequiredEvent(event: AuthRequiredEvent): Boolean =
        rootNavigationStarted && !isOnDestination(R.id.loginFragment)

    /**
     * Returns early if the activity is finishing or destroyed. Otherwise the previous dialog is
     * dismissed so only the newest message shows, and onDismiss clears the reference.
     */
    internal fun showBusinessErrorDialog(event: BusinessErrorEvent) {
        if (isFinishing || isDestroyed) return
        businessErrorDialog?.dismiss()
        businessErrorDialog = showBeanAppActionDialog(
            title = getString(R.string.main_business_error_title),
            message = event.message,
            buttons = listOf(BeanAppDialogButton(text = getString(R.string.main_business_error_confirm))),
            onDismiss = { businessErrorDialog = null },
        )
    }

    internal fun toast(message: String) {
        BeanToast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // ---- prompts of the direct (OAuth) sign-in ----

    internal fun showDirectLoginDeviceSwitchPrompt(prompt: LoginDeviceSwitchPrompt) {
        // Joins the non-blank device name and masked id with " · ". A name "Phone A" with a blank
        // id gives "Phone A", and when both are blank the plain prompt message is used.
        val deviceSummary = listOfNotNull(
            prompt.currentDeviceName?.takeIf { it.isNotBlank() },
            prompt.currentMaskedDeviceId?.takeIf { it.isNotBlank() },
        ).joinToString(" · ")
        val message = if (deviceSummary.isBlank()) {
            prompt.message
        } else {
            getString(com.bean.client.account.R.string.login_device_switch_message_with_device, prompt.message, deviceSummary)
        }
        // The cancel button only dismisses the dialog. Confirm asks the view model to switch, and
        // a null result message shows no toast.
        val onToast = DirectLoginDeviceSwitchToast(this)
        showBeanAppActionDialog(
            title = getString(com.bean.client.account.R.string.login_device_switch_title),
            message = message,
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(android.R.string.cancel),
                    role = BeanAppDialogButtonRole.Cancel,
                ),
                BeanAppDialogButton(
                    text = getString(com.bean.client.account.R.string.login_device_switch_confirm),
                    onClick = {
                        directLoginViewModel.confirmDeviceSwitch(prompt) { message -> message?.let(onToast) }
                    },
                ),
            ),
        )
    }

    /**
     * The two inputs are built in code and placed inside the shared dialog layout.
     */
    internal fun showDirectLoginPhoneBindPrompt(prompt: LoginPhoneBindPrompt) {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(8), dp(20), 0)
        }
        val phoneInput = EditText(this).apply {
            hint = getString(com.bean.client.account.R.string.login_bind_phone_hint)
            inputType = InputType.TYPE_CLASS_PHONE
        }
        val codeInput = EditText(this).apply {
            hint = getString(com.bean.client.account.R.string.login_bind_code_hint)
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        container.addView(phoneInput)
        container.addView(codeInput)
        val buttonToast = DirectLoginPhoneBindButtonToast(this)
        val dialogToast = DirectLoginPhoneBindDialogToast(this)
        val bindToast = DirectLoginPhoneBindToast(this)
        // Skip comes first when allowed; send and confirm keep the dialog open.
        val buttons = buildList {
            // A mandatory prompt shows no skip button and cannot be cancelled, so the cancel
            // listener below only ever fires for optional prompts.
            if (!prompt.mandatory) {
                add(
                    BeanAppDialogButton(
                        text = getString(com.bean.client.account.R.string.login_bind_phone_skip),
                        role = BeanAppDialogButtonRole.Cancel,
                        onClick = { directLoginViewModel.skipPhoneBind(prompt) { message -> message?.let(dialogToast) } },
                    ),
                )
            }
            // dismissOnClick false keeps the dialog open so the code can be typed. The toast shows
            // the error, or the "sent" text when there is none.
            add(
                BeanAppDialogButton(
                    text = getString(com.bean.client.account.R.string.login_bind_phone_send_code),
                    dismissOnClick = false,
                    onClick = {
                        directLoginViewModel.sendPhoneBindSms(phoneInput.text?.toString().orEmpty()) { err ->
                            buttonToast(err ?: getString(com.bean.client.account.R.string.login_bind_phone_sms_sent))
                        }
                    },
                ),
            )
            add(
                BeanAppDialogButton(
                    text = getString(com.bean.client.account.R.string.login_bind_phone_action),
                    dismissOnClick = false,
                    onClick = {
                        directLoginViewModel.bindPhoneAfterLogin(
                            prompt = prompt,
                            phone = phoneInput.text?.toString().orEmpty(),
                            smsCode = codeInput.text?.toString().orEmpty(),
                        ) { message -> message?.let(bindToast) }
                    },
                ),
            )
        }
        val dialog = showBeanAppActionDialog(
            title = getString(
                if (prompt.mandatory) com.bean.client.account.R.string.login_bind_phone_mandatory_title
                else com.bean.client.account.R.string.login_bind_phone_title,
            ),
            message = prompt.message,
            contentView = container,
            buttons = buttons,
            cancelable = !prompt.mandatory,
        )
        // Back or an outside tap counts as skipping.
        dialog.setOnCancelListener {
            directLoginViewModel.skipPhoneBind(prompt) { message -> message?.let(dialogToast) }
        }
    }

    /**
     * An outside tap closes the sheet without calling the view model. Submitting dismisses the
     * sheet before verifying, and any message returned then appears as a toast.
     */
    internal fun showDirectLoginRiskChallengePrompt(prompt: LoginRiskChallengePrompt) {
        val sheetBinding = DialogLoginRiskChallengeBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(sheetBinding.root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val onToast = RiskChallengeToast(this)
        val phone = prompt.maskedBoundPhone.orEmpty()
        sheetBinding.riskChallengeMessage.text = if (phone.isBlank()) {
            prompt.message
        } else {
            getString(com.bean.client.account.R.string.login_risk_message_with_phone, phone)
        }
        sheetBinding.riskChallengeClose.setOnClickListener { dialog.dismiss() }
        sheetBinding.riskChallengeSendCode.setOnClickListener {
            directLoginViewModel.sendOAuthRiskSms(prompt) { err ->
                onToast(err ?: getString(com.bean.client.account.R.string.login_risk_sms_sent))
                // The code input is focused after each send attempt, whether or not it failed.
                focusAndConfirmKeyboard(sheetBinding.riskChallengeCodeInput)
            }
        }
        val submit = {
            dialog.dismiss()
            directLoginViewModel.verifyOAuthRiskChallenge(
                prompt = prompt,
                smsCode = sheetBinding.riskChallengeCodeInput.text?.toString().orEmpty(),
            ) { message -> message?.let(onToast) }
        }
        sheetBinding.riskChallengeVerify.setOnClickListener { submit() }
        // Returns true, and submits, only for the DONE action, so other editor actions keep their
        // default handling.
        sheetBinding.riskChallengeCodeInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also { done -> if (done) submit() }
        }
        dialog.show()
        // Falls back to the input view when the dialog has no window.
        val decorView = dialog.window?.decorView ?: sheetBinding.riskChallengeCodeInput
        // The keyboard can only come up once the sheet's window has focus.
        if (decorView.hasWindowFocus()) {
            decorView.post { focusAndConfirmKeyboard(sheetBinding.riskChallengeCodeInput) }
        } else {
            decorView.viewTreeObserver.addOnWindowFocusChangeListener(
                FocusRiskChallengeListener(decorView, sheetBinding.riskChallengeCodeInput),
            )
        }
    }

    /**
     * Converts dp to pixels and truncates. At density 2.75, dp(20) gives 55 and dp(8) gives 22.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * A single flag shared by every MainActivity instance, reset only when the process restarts.
     */
    private companion object {
        /** The SMS-notification prompt is checked once per process. */
        var smsNotificationPromptChecked = false
    }
}

/**
 * Focuses the input and asks for the keyboard, once more a moment later in case the first request
 * was dropped while the window was settling.
 */
internal fun focusAndConfirmKeyboard(input: EditText) {
    // Does nothing once the input has left its window. Otherwise the cursor is placed after the
    // current text.
    val show = Runnable {
        if (!input.isAttachedToWindow) return@Runnable
        input.isFocusableInTouchMode = true
        input.requestFocus()
        input.setSelection(input.text?.length ?: 0)
        val ime = input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        ime?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
    // The first attempt runs now and a second runs 120 ms later on the input's queue.
    show.run()
    input.postDelayed(show, 120L)
}
