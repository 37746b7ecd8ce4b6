/*
 * Drives the login screen: SMS-code login, Aliyun one-key login, and WeChat, DingTalk and Feishu
 * OAuth login. Each path checks its input and sets its own busy flag. It then calls the backend
 * inside withTemporaryTokenForLogin and passes the LoginResponse to handleLoginResponse. On an
 * exception, it passes a LoginResponse parsed from the HTTP error body instead. That handler turns
 * server codes into device-switch, risk-verification or phone-bind prompts, or it saves the
 * session, loads the profile and emits a navigation event. The UI reads state from StateFlows and
 * one-shot events from buffered channels exposed as flows, and it gets messages through callbacks
 * passed into each call.
 */
package com.bean.client.account.ui

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Proxy
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.account.aliyun.AliyunOneKeyLoginGateway
import com.bean.client.account.aliyun.AliyunOneKeyLoginResult
import com.bean.client.account.push.PushAccountBinder
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.auth.DingTalkAuthLauncher
import com.bean.client.auth.DingTalkAuthPurpose
import com.bean.client.auth.DingTalkAuthResult
import com.bean.client.auth.FeishuAuthLauncher
import com.bean.client.auth.FeishuAuthPurpose
import com.bean.client.auth.FeishuAuthResult
import com.bean.client.auth.WeChatAuthLauncher
import com.bean.client.auth.WeChatAuthPurpose
import com.bean.client.auth.WeChatAuthResult
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.OAuthCredentialDto
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsCodeScene
import com.bean.client.data.session.SessionRepository
import com.bean.client.domain.userMeProfileComplete
import com.google.gson.Gson
import java.io.InputStreamReader
import java.util.UUID
import javax.inject.Inject
import kotlin.text.Charsets
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Asset read by loadDemoLogin and parsed as a LoginResponse; AssetManager.open throws an
 * IOException if no file with this name is packaged.
 */
private const val DEMO_ASSET_FILENAME = "demo_user.json"

/**
 * Built by injection. The third-party config repository is read by field initializers and by init,
 * so it must be able to return a cached config at construction time.
 */
class LoginViewModel @Inject constructor(
    application: Application,
    internal val authApi: AuthApiService,
    private val userApi: UserApiService,
    private val session: SessionRepository,
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
    private val weChatAuthLauncher: WeChatAuthLauncher,
    private val dingTalkAuthLauncher: DingTalkAuthLauncher,
    private val feishuAuthLauncher: FeishuAuthLauncher
) : AndroidViewModel(application) {

    /**
     * One Gson instance serves three uses: it serializes the whole LoginResponse into the saved
     * session, parses HTTP error bodies and parses the demo asset.
     */
    private val gson = Gson()
    /**
     * Fetches the Application again on each read; used for error-message lookup.
     */
    private val app get() = getApplication<Application>()

    /**
     * Seconds left before another SMS code may be requested; 0 means idle. Only startCountdown and
     * cancelCountdown write this value.
     */
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown
    /**
     * There is one busy flag per login path. Each entry point returns early while its flag is set,
     * so repeat taps are dropped, and each flag is cleared in a finally block.
     */
    private val _oneKeyLoginRunning = MutableStateFlow(false)
    val oneKeyLoginRunning: StateFlow<Boolean> = _oneKeyLoginRunning
    private val _weChatLoginRunning = MutableStateFlow(false)
    val weChatLoginRunning: StateFlow<Boolean> = _weChatLoginRunning
    private val _dingTalkLoginRunning = MutableStateFlow(false)
    val dingTalkLoginRunning: StateFlow<Boolean> = _dingTalkLoginRunning
    private val _feishuLoginRunning = MutableStateFlow(false)
    val feishuLoginRunning: StateFlow<Boolean> = _feishuLoginRunning
    /**
     * Seeded synchronously from the cached config, so collectors get a value at once.
     * refreshThirdPartySecureConfigNow overwrites it with the refreshed value later.
     */
    private val _weChatOpenPlatformAvailable =
        MutableStateFlow(thirdPartySecureConfigRepository.cachedConfig().weChat.openPlatformAvailable)
    val weChatOpenPlatformAvailable: StateFlow<Boolean> = _weChatOpenPlatformAvailable

    /**
     * These are BUFFERED channels, so handleLoginResponse can send without suspending until the
     * buffer fills. receiveAsFlow delivers each event to one collector and never replays it.
     */
    private val _nav = Channel<LoginNavEvent>(Channel.BUFFERED)
    val navEvents = _nav.receiveAsFlow()
    private val _deviceSwitchPrompts = Channel<LoginDeviceSwitchPrompt>(Channel.BUFFERED)
    val deviceSwitchPrompts = _deviceSwitchPrompts.receiveAsFlow()
    private val _riskChallengePrompts = Channel<LoginRiskChallengePrompt>(Channel.BUFFERED)
    val riskChallengePrompts = _riskChallengePrompts.receiveAsFlow()
    private val _phoneBindPrompts = Channel<LoginPhoneBindPrompt>(Channel.BUFFERED)
    val phoneBindPrompts = _phoneBindPrompts.receiveAsFlow()
    /**
     * Lets confirmDeviceSwitch ignore a second confirmation while one request is in flight.
     */
    private val _deviceSwitchConfirmRunning = MutableStateFlow(false)
    val deviceSwitchConfirmRunning: StateFlow<Boolean> = _deviceSwitchConfirmRunning
    /**
     * Lets bindPhoneAfterLogin ignore a second submission while one bind request is running.
     */
    private val _phoneBindRunning = MutableStateFlow(false)
    val phoneBindRunning: StateFlow<Boolean> = _phoneBindRunning

    // The gateway reads the current one-key login config lazily from the cached secure config.
    private val aliyunOneKeyLogin = AliyunOneKeyLoginGateway(application) {
        thirdPartySecureConfigRepository.cachedConfig().aliyunOneKeyLogin
    }
    /**
     * Holds the running ticker, so a restart cancels the old one instead of running two decrements
     * at once.
     */
    private var countdownJob: Job? = null

    init {
        // Publishes the cached WeChat availability and starts a background refresh as soon as the
        // ViewModel exists.
        refreshThirdPartySecureConfig()
    }

    /**
     * Normalizes first. For example, '+86 139 1234 5678' reduces to 13912345678, which then
     * matches 1, a digit from 3 to 9 and nine more digits.
     */
    fun isValidChinesePhone(phone: String): Boolean = PHONE_CN.matches(normalizeChinesePhone(phone))

    /**
     * Restarts the ticker. Worked example: seconds = 60 sets the value to 60 at once, then lowers
     * it by one after each one-second delay until it reaches 0. coerceAtLeast keeps it from going
     * below 0 if the value was changed in between.
     */
    fun startCountdown(seconds: Int = 60) {
        countdownJob?.cancel()
        _countdown.value = seconds
        countdownJob = viewModelScope.launch {
            while (_countdown.value > 0) {
                delay(1000)
                _countdown.value = (_countdown.value - 1).coerceAtLeast(0)
            }
        }
    }

    /**
     * Stops the ticker and forces the value to 0, so the UI can offer a resend immediately.
     */
    fun cancelCountdown() {
        countdownJob?.cancel()
        countdownJob = null
        _countdown.value = 0
    }

    /**
     * onResult(null) means the code was sent, and a non-null string is the message to show. An
     * invalid phone is answered before any coroutine starts, and network outcomes arrive later
     * from the coroutine.
     */
    fun sendSmsCode(phone: String, onResult: (String?) -> Unit) {
        val normalizedPhone = normalizeChinesePhone(phone)
        if (!isValidChinesePhone(normalizedPhone)) {
            onResult("请输入正确的中国手机号")
            return
        }
        viewModelScope.launch {
            try {
                val body = authApi.sendSmsCode(SmsCodeRequestDto(normalizedPhone, SmsCodeScene.LOGIN.apiValue))
                // Here only code 10000 counts as sent; the risk and bind SMS paths also accept
                // success == true. A sent code starts the 60-second resend countdown.
                if (body.code == "10000") {
                    startCountdown(60)
                    onResult(null)
                } else {
                    // Error text uses a non-blank message first, then a non-blank msg, then the
                    // fixed fallback.
                    onResult(
                        body.message?.takeIf { it.isNotBlank() }
                            ?: body.msg?.takeIf { it.isNotBlank() }
                            ?: "发送失败"
                    )
                }
            } catch (e: Exception) {
                // Any exception, including an HTTP error, is turned into a user-facing string by
                // NetworkErrorMessages.
                onResult(NetworkErrorMessages.forThrowable(getApplication(), e))
            }
        }
    }

    /**
     * Checks run in the order agreement, phone, code. The first failing check toasts and returns,
     * so bad input never reaches the network.
     */
    fun login(phone: String, smsCode: String, agreed: Boolean, onToast: (String) -> Unit) {
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        val normalizedPhone = normalizeChinesePhone(phone)
        if (!isValidChinesePhone(normalizedPhone)) {
            onToast("请输入正确的中国手机号")
            return
        }
        if (smsCode.isBlank()) {
            onToast("请输入验证码")
            return
        }
        viewModelScope.launch {
            // The request itself runs in loginBlock with the normalized phone, not the raw input.
            loginBlock(normalizedPhone, smsCode, onToast)
        }
    }

    /**
     * 发起微信授权登录流程。
     *
     * 处理步骤依次为：
     * 1. 校验用户是否已同意协议，且当前没有正在进行的微信登录；
     * 2. 调用 refreshThirdPartySecureConfigNow 刷新第三方安全配置，不可用时提示并结束；
     * 3. 调用 WeChatAuthLauncher 请求微信授权（拉起微信客户端）；
     * 4. 授权成功后在临时 token 下请求后端登录；
     * 5. 通过 handleLoginResponse 统一处理登录结果，异常交给 handleLoginThrowable。
     *
     * @param activity Fragment 宿主 Activity，用于拉起微信客户端。
     * @param agreed 用户是否同意协议。
     * @param onToast 显示 Toast 的回调。
     */
    fun weChatLogin(
        activity: FragmentActivity,
        agreed: Boolean,
        onToast: (String) -> Unit
    ) {
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        // The flag is raised before launching, so a second tap made before the coroutine starts is
        // also rejected.
        if (_weChatLoginRunning.value) return
        _weChatLoginRunning.value = true
        viewModelScope.launch {
            if (!refreshThirdPartySecureConfigNow()) {
                _weChatLoginRunning.value = false
                onToast("微信登录暂不可用")
                return@launch
            }
            // The flag is set before the config refresh, so repeat taps are dropped; an
            // unavailable config clears it before returning.
            try {
                // Suspends until the WeChat client returns, and the result is one of Success,
                // Cancelled or Failure.
                when (val result = weChatAuthLauncher.requestCode(activity, WeChatAuthPurpose.LOGIN)) {
                    is WeChatAuthResult.Success -> {
                        val response = withTemporaryTokenForLogin {
                            loginResWeChat(result)
                        }
                        // Logs only status fields: success, code, message and needBindPhone taken
                        // from entity or, if that is null, from data.
                        Log.i(
                            "LoginViewModel",
                            "event=wechat_login_backend_response success=${response.success} code=${response.code.orEmpty().ifBlank { "-" }} message=${response.message ?: response.msg ?: "-"} needBindPhone=${(response.entity ?: response.data)?.needBindPhone}"
                        )
                        // DIRECT_OAUTH_LOGIN_POLICY replaces the default policy that would
                        // otherwise be built from forceMain and skipPhoneBindPrompt.
                        handleLoginResponse(response, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
                    }

                    // Cancelling shows no toast. Only the busy flag is cleared, in finally.
                    WeChatAuthResult.Cancelled -> {
                        Log.i("LoginViewModel", "event=wechat_login_cancelled")
                    }

                    is WeChatAuthResult.Failure -> {
                        Log.w("LoginViewModel", "event=wechat_login_auth_failed code=${result.errorCode ?: 0} message=${result.message}")
                        onToast(result.message)
                    }
                }
            } catch (throwable: Exception) {
                Log.w("LoginViewModel", "event=wechat_login_exception message=${throwable.message.orEmpty()}", throwable)
                // Exceptions go to handleLoginThrowable, which can still recover a server
                // LoginResponse from an HTTP error body and handle it like a normal response.
                handleLoginThrowable(throwable, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
            } finally {
                _weChatLoginRunning.value = false
            }
        }
    }

    /**
     * Follows the WeChat flow with the DingTalk launcher, but it does no config refresh
     * beforehand. Its busy flag is raised inside the coroutine rather than before launch.
     */
    fun dingTalkLogin(
        activity: FragmentActivity,
        agreed: Boolean,
        onToast: (String) -> Unit
    ) {
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        if (_dingTalkLoginRunning.value) return

        viewModelScope.launch {
            _dingTalkLoginRunning.value = true
            try {
                when (val authResult = dingTalkAuthLauncher.requestCode(activity, DingTalkAuthPurpose.LOGIN)) {
                    is DingTalkAuthResult.Success -> {
                        // The DingTalk authorization result is exchanged for a login at the
                        // backend, with a temporary token prepared first.
                        val response = withTemporaryTokenForLogin {
                            dingTalkLoginRes(authResult)
                        }
                        Log.i(
                            "LoginViewModel",
                            "event=dingtalk_login_backend_response success=${response.success} " +
                                "code=${response.code.orEmpty().ifBlank { "-" }} " +
                                "message=${response.message ?: response.msg ?: "-"} " +
                                "needBindPhone=${(response.entity ?: response.data)?.needBindPhone}"
                        )
                        handleLoginResponse(response, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
                    }
                    DingTalkAuthResult.Cancelled -> {
                        Log.i("LoginViewModel", "event=dingtalk_login_cancelled")
                    }
                    is DingTalkAuthResult.Failure -> {
                        Log.w(
                            "LoginViewModel",
                            "event=dingtalk_login_auth_failed code=${authResult.errorCode ?: 0} message=${authResult.message}"
                        )
                        onToast(authResult.message)
                    }
                }
            } catch (e: Exception) {
                Log.w("LoginViewModel", "event=dingtalk_login_exception message=${e.message.orEmpty()}", e)
                handleLoginThrowable(e, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
            } finally {
                _dingTalkLoginRunning.value = false
            }
        }
    }

    /**
     * Follows dingTalkLogin step for step with the Feishu launcher and result types.
     */
    fun feishuLogin(
        activity: FragmentActivity,
        agreed: Boolean,
        onToast: (String) -> Unit
    ) {
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        if (_feishuLoginRunning.value) return

        viewModelScope.launch {
            _feishuLoginRunning.value = true
            try {
                when (val authResult = feishuAuthLauncher.requestCode(activity, FeishuAuthPurpose.LOGIN)) {
                    is FeishuAuthResult.Success -> {
                        val response = withTemporaryTokenForLogin {
                            feishuLoginRes(authResult)
                        }
                        Log.i(
                            "LoginViewModel",
                            "event=feishu_login_backend_response success=${response.success} " +
                                "code=${response.code.orEmpty().ifBlank { "-" }} " +
                                "message=${response.message ?: response.msg ?: "-"} " +
                                "needBindPhone=${(response.entity ?: response.data)?.needBindPhone}"
                        )
                        handleLoginResponse(
                            response = response,
                            onToast = onToast,
                            policy = DIRECT_OAUTH_LOGIN_POLICY
                        )
                    }
                    FeishuAuthResult.Cancelled -> {
                        Log.i("LoginViewModel", "event=feishu_login_cancelled")
                    }
                    is FeishuAuthResult.Failure -> {
                        Log.w(
                            "LoginViewModel",
                            "event=feishu_login_auth_failed code=${authResult.errorCode ?: 0} message=${authResult.message}"
                        )
                        onToast(authResult.message)
                    }
                }
            } catch (e: Exception) {
                Log.w("LoginViewModel", "event=feishu_login_exception message=${e.message.orEmpty()}", e)
                handleLoginThrowable(e, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
            } finally {
                _feishuLoginRunning.value = false
            }
        }
    }

    // Runs the Aliyun one-key login; with a system proxy set it switches to SMS login instead.
    fun oneKeyLogin(
        activity: FragmentActivity,
        agreed: Boolean,
        onToast: (String) -> Unit,
        onSwitchToSms: () -> Unit = {},
        onCancel: () -> Unit = {},
        onRestoreOneKey: () -> Unit = {},
        onComplete: () -> Unit = {}
    ) {
        // A failed agreement check or a busy flag returns before launching, so none of the
        // callbacks runs. After launch, onComplete always runs from finally, including after the
        // proxy switch to SMS.
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        if (_oneKeyLoginRunning.value) return
        viewModelScope.launch {
            _oneKeyLoginRunning.value = true
            try {
                // The proxy host comes from the active network's link properties, or else from the
                // global proxy setting. When LoginNetworkSafetyPolicy rejects it, the SDK is never
                // started and the caller is told to show SMS login.
                if (LoginNetworkSafetyPolicy.shouldUseSmsInsteadOfOneKey(systemProxyHost(activity))) {
                    Log.i("LoginViewModel", "event=one_key_skip_sdk_system_proxy")
                    onSwitchToSms()
                    return@launch
                }
                // The Boolean result is ignored here. The call only refreshes the cache, so the
                // backend path read next and the gateway's lazily read config come from the newest
                // config.
                refreshThirdPartySecureConfigNow()
                val configuredPath = thirdPartySecureConfigRepository.cachedConfig().aliyunOneKeyLogin.backendPath
                // A blank configured path falls back to the fixed one-click-login endpoint.
                val path = configuredPath
                    .takeIf { it.isNotBlank() }
                    ?: "api/app/auth/one-click-login"
                // Suspends until the SDK page yields a token, asks for another login method,
                // switches to SMS, is cancelled or fails.
                val result = aliyunOneKeyLogin.requestLoginToken(activity)
                when (result) {
                    is AliyunOneKeyLoginResult.Success -> {
                        // The SDK trace id becomes the outId sent to the backend. Without one, a
                        // random UUID is used, so every request still carries an id.
                        val outId = result.traceId ?: UUID.randomUUID().toString()
                        // Logs the token's length and the carrier, not the token value.
                        Log.i("LoginViewModel", "event=one_key_token_ready tokenChars=${result.token.length} carrier=${result.carrier.orEmpty().ifBlank { "-" }} outId=$outId path=$path")
                        val loginResult = withTemporaryTokenForLogin {
                            oneKeyLoginRes(path, result, outId)
                        }
                        Log.i(
                            "LoginViewModel",
                            "event=one_key_backend_response success=${loginResult.success} code=${loginResult.code.orEmpty().ifBlank { "-" }} message=${loginResult.message ?: loginResult.msg ?: "-"} hasEntity=${loginResult.entity != null} hasData=${loginResult.data != null}"
                        )
                        // Uses the default policy, with forceMain and skipPhoneBindPrompt both
                        // false, unlike the OAuth paths.
                        handleLoginResponse(
                            response = loginResult,
                            onToast = onToast
                        )
                        // The SDK page is closed only after the response has been handled, so any
                        // prompt or navigation event has already been sent. Other results leave
                        // the page to handleOneKeyExitAction.
                        aliyunOneKeyLogin.quitLoginPage()
                    }
                    is AliyunOneKeyLoginResult.OAuthRequested -> {
                        Log.i("LoginViewModel", "event=one_key_oauth_requested platform=${result.platform}")
                        // The exit action runs before the OAuth flow starts. The OAuth call passes
                        // agreed = true because agreement was checked on entry. A platform string
                        // other than the three listed starts nothing.
                        handleOneKeyExitAction(result, onSwitchToSms, onCancel, onRestoreOneKey)
                        when (result.platform) {
                            "WECHAT" -> weChatLogin(activity = activity, agreed = true, onToast = onToast)
                            "DINGTALK" -> dingTalkLogin(activity = activity, agreed = true, onToast = onToast)
                            "FEISHU" -> feishuLogin(activity = activity, agreed = true, onToast = onToast)
                        }
                    }
                    AliyunOneKeyLoginResult.SwitchToSms -> {
                        Log.i("LoginViewModel", "event=one_key_switch_to_sms")
                        handleOneKeyExitAction(result, onSwitchToSms, onCancel, onRestoreOneKey)
                    }
                    AliyunOneKeyLoginResult.Cancelled -> {
                        Log.i("LoginViewModel", "event=one_key_sdk_cancelled")
                        handleOneKeyExitAction(result, onSwitchToSms, onCancel, onRestoreOneKey)
                    }
                    is AliyunOneKeyLoginResult.Failure -> {
                        Log.w("LoginViewModel", "event=one_key_sdk_failure code=${result.code.orEmpty().ifBlank { "-" }} message=${result.message}")
                        handleOneKeyExitAction(result, onSwitchToSms, onCancel, onRestoreOneKey)
                        // Proxy-related failures only run the exit action and show no toast. Other
                        // failures toast the message, with the code appended in full-width
                        // parentheses when the code is present.
                        if (!LoginOneKeyResultPolicy.isProxyNetworkFailure(result.code, result.message)) {
                            onToast(result.message + result.code?.let { "（$it）" }.orEmpty())
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w("LoginViewModel", "event=one_key_exception message=${e.message.orEmpty()}", e)
                // After an exception the one-key entry is restored first, then the error is
                // reported.
                onRestoreOneKey()
                handleLoginThrowable(
                    throwable = e,
                    onToast = onToast
                )
            } finally {
                // The flag is cleared before onComplete runs, so the callback already sees the
                // flow as finished.
                _oneKeyLoginRunning.value = false
                onComplete()
            }
        }
    }

    /**
     * Maps a one-key result to one UI callback through LoginOneKeyResultPolicy. A null action
     * means no callback runs.
     */
    private fun handleOneKeyExitAction(
        result: AliyunOneKeyLoginResult,
        onSwitchToSms: () -> Unit,
        onCancel: () -> Unit,
        onRestoreOneKey: () -> Unit,
    ) {
        when (LoginOneKeyResultPolicy.exitActionFor(result)) {
            LoginOneKeyExitAction.SHOW_SMS -> onSwitchToSms()
            LoginOneKeyExitAction.RESTORE_ONE_KEY -> onRestoreOneKey()
            LoginOneKeyExitAction.DISMISS_LOGIN -> onCancel()
            null -> Unit
        }
    }

    /**
     * Called from init. It publishes the cached value synchronously, then refreshes in the
     * background.
     */
    private fun refreshThirdPartySecureConfig() {
        _weChatOpenPlatformAvailable.value =
            thirdPartySecureConfigRepository.cachedConfig().weChat.openPlatformAvailable
        viewModelScope.launch { refreshThirdPartySecureConfigNow() }
    }

    /**
     * Suspends on the repository refresh, publishes WeChat availability and returns it.
     * weChatLogin refuses to start when it is false, while oneKeyLogin uses the call only to
     * refresh the cache.
     */
    private suspend fun refreshThirdPartySecureConfigNow(): Boolean {
        val config = thirdPartySecureConfigRepository.refresh()
        val available = config.weChat.openPlatformAvailable
        _weChatOpenPlatformAvailable.value = available
        return available
    }

    /**
     * Prefers the HTTP proxy of the active network's link properties and otherwise falls back to
     * android.net.Proxy.getHost. The result may be null when no proxy is found.
     */
    private fun systemProxyHost(context: Context): String? {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val activeNetwork = connectivity?.activeNetwork
        val linkProperties = activeNetwork?.let(connectivity::getLinkProperties)
        return linkProperties?.httpProxy?.host ?: Proxy.getHost(context)
    }

    /**
     * Replays the login with the challenge token from an AUTH_4092 prompt. The prompt's forceMain
     * and skipPhoneBindPrompt carry the first attempt's policy flags through to the final
     * handling.
     */
    fun confirmDeviceSwitch(prompt: LoginDeviceSwitchPrompt, onToast: (String) -> Unit) {
        // A blank token cannot answer the challenge, so the user is told to log in again and no
        // request is made.
        if (prompt.loginChallengeToken.isBlank()) {
            onToast("登录确认已失效，请重新登录")
            return
        }
        if (_deviceSwitchConfirmRunning.value) return
        viewModelScope.launch {
            _deviceSwitchConfirmRunning.value = true
            try {
                val response = withTemporaryTokenForLogin {
                    confirmDeviceSwitchLoginRes(prompt)
                }
                Log.i(
                    "LoginViewModel",
                    "event=device_switch_confirm_response success=${response.success} code=${response.code.orEmpty().ifBlank { "-" }} " +
                        "message=${response.message ?: response.msg ?: "-"} " +
                        "hasEntity=${response.entity != null} hasData=${response.data != null}",
                )
                handleLoginResponse(response, onToast, forceMain = prompt.forceMain, skipPhoneBindPrompt = prompt.skipPhoneBindPrompt)
            } catch (exception: Exception) {
                Log.w("LoginViewModel", "event=device_switch_confirm_exception message=${exception.message.orEmpty()}", exception)
                handleLoginThrowable(exception, onToast, forceMain = prompt.forceMain, skipPhoneBindPrompt = prompt.skipPhoneBindPrompt)
            } finally {
                _deviceSwitchConfirmRunning.value = false
            }
        }
    }

    /**
     * Requests an SMS for the phone already bound to the account. The account is identified by the
     * trimmed challenge token, and no phone number is sent.
     */
    fun sendOAuthRiskSms(
        prompt: LoginRiskChallengePrompt,
        onResult: (String?) -> Unit,
    ) {
        val challengeToken = prompt.challengeToken.trim()
        if (challengeToken.isBlank()) {
            onResult("登录验证已失效，请重新登录")
            return
        }
        viewModelScope.launch {
            try {
                val response =
                    authApi.sendSmsCode(
                        SmsCodeRequestDto(
                            scene = SmsCodeScene.OAUTH_RISK_VERIFY_BOUND_PHONE.apiValue,
                            challengeToken = challengeToken,
                        ),
                    )
                // Here either code 10000 or success == true counts as sent.
                if (response.code == "10000" || response.success == true) {
                    onResult(null)
                } else {
                    onResult(response.message?.takeIf(String::isNotBlank) ?: response.msg?.takeIf(String::isNotBlank) ?: "验证码发送失败")
                }
            } catch (ex: Exception) {
                onResult(NetworkErrorMessages.forThrowable(getApplication(), ex))
            }
        }
    }

    /**
     * Answers an AUTH_4093 risk challenge with the SMS code. The response goes through
     * handleLoginResponse, so another challenge or a saved session follows the usual path, and the
     * prompt's flags are passed on.
     */
    fun verifyOAuthRiskChallenge(
        prompt: LoginRiskChallengePrompt,
        smsCode: String,
        onToast: (String) -> Unit
    ) {
        val challengeToken = prompt.challengeToken.trim()
        val code = smsCode.trim()
        if (challengeToken.isBlank()) {
            onToast("登录验证已失效，请重新登录")
            return
        }
        if (code.isBlank()) {
            onToast("请输入验证码")
            return
        }
        viewModelScope.launch {
            try {
                val response = withTemporaryTokenForLogin {
                    verifyOAuthRiskChallengeLoginRes(challengeToken, code)
                }
                handleLoginResponse(
                    response = response,
                    onToast = onToast,
                    forceMain = prompt.forceMain,
                    skipPhoneBindPrompt = prompt.skipPhoneBindPrompt
                )
            } catch (e: Exception) {
                Log.w(
                    "LoginViewModel",
                    "event=oauth_risk_verify_exception message=${e.message.orEmpty()}",
                    e
                )
                handleLoginThrowable(
                    throwable = e,
                    onToast = onToast,
                    forceMain = prompt.forceMain,
                    skipPhoneBindPrompt = prompt.skipPhoneBindPrompt
                )
            }
        }
    }

    /**
     * Uses the authenticated SMS endpoint. A phone-bind prompt is sent only after
     * handleLoginResponse has saved the session.
     */
    fun sendPhoneBindSms(phone: String, onResult: (String?) -> Unit) {
        val normalizedPhone = normalizeChinesePhone(phone)
        if (!isValidChinesePhone(normalizedPhone)) {
            onResult("请输入正确的中国手机号")
            return
        }
        viewModelScope.launch {
            try {
                val body = SmsCodeRequestDto(
                    phone = normalizedPhone,
                    scene = SmsCodeScene.BIND_NEW_PHONE.apiValue
                )
                val response = authApi.sendAuthenticatedSmsCode(body)
                // Failure needs both checks to fail: a code other than 10000 and success not equal
                // to true.
                if (response.code != "10000" && response.success != true) {
                    onResult(
                        response.message?.takeIf { it.isNotBlank() }
                            ?: response.msg?.takeIf { it.isNotBlank() }
                            ?: "验证码发送失败"
                    )
                    return@launch
                }
                onResult(null)
            } catch (e: Exception) {
                onResult(NetworkErrorMessages.forThrowable(app, e))
            }
        }
    }

    /**
     * Binds the phone, then sends the navigation event stored in the prompt. The user ends up
     * where handleLoginResponse would have sent them without the bind step.
     */
    fun bindPhoneAfterLogin(
        prompt: LoginPhoneBindPrompt,
        phone: String,
        smsCode: String,
        onToast: (String) -> Unit
    ) {
        val normalizedPhone = normalizeChinesePhone(phone)
        val code = smsCode.trim()
        if (!isValidChinesePhone(normalizedPhone)) {
            onToast("请输入正确的中国手机号")
            return
        }
        if (code.isBlank()) {
            onToast("请输入验证码")
            return
        }
        if (_phoneBindRunning.value) return
        viewModelScope.launch {
            _phoneBindRunning.value = true
            try {
                val response = authApi.bindPhone(
                    PhoneBindRequestDto(phone = normalizedPhone, smsCode = code)
                )
                if (response.code != "10000" && response.success != true) {
                    onToast(
                        response.message?.takeIf { it.isNotBlank() }
                            ?: response.msg?.takeIf { it.isNotBlank() }
                            ?: "绑定失败"
                    )
                    return@launch
                }
                onToast("手机号已绑定")
                // Navigation is sent only after a successful bind. Failures just toast, so the
                // user can retry with the same prompt.
                _nav.send(prompt.nextNav)
            } catch (e: Exception) {
                onToast(NetworkErrorMessages.forThrowable(app, e))
            } finally {
                _phoneBindRunning.value = false
            }
        }
    }

    /**
     * An optional bind can be skipped straight to the stored navigation event, while a mandatory
     * one is refused with a toast.
     */
    fun skipPhoneBind(prompt: LoginPhoneBindPrompt, onToast: (String) -> Unit) {
        if (prompt.mandatory) {
            onToast("请先完成手机号绑定")
            return
        }
        // Channel.send is a suspend function, hence the coroutine.
        viewModelScope.launch { _nav.send(prompt.nextNav) }
    }

    override fun onCleared() {
        super.onCleared()
        // Asks the gateway to close the SDK login page when the ViewModel is destroyed.
        aliyunOneKeyLogin.quitLoginPage()
    }

    // Prepares a temporary access token before login, then runs the supplied
    // block once that preparation has finished, whether or not it succeeded.
    internal suspend fun <T> withTemporaryTokenForLogin(block: suspend () -> T): T {
        // The lambda passed to the session asks the backend for a temporary token. It accepts
        // success == true or code 10000 or 200 and returns the first non-null of six token fields:
        // top level first, then entity, then data. It throws if none is present, or if the
        // response is rejected.
        val prepareResult = runCatching {
            val token = session.ensureTemporaryAccessToken {
                val response = authApi.temporaryToken()
                if (response.success == true || response.code == "10000" || response.code == "200") {
                    response.accessToken ?: response.token ?: response.entity?.accessToken
                    ?: response.entity?.token ?: response.data?.accessToken ?: response.data?.token
                    ?: throw IllegalStateException("temporary token missing")
                } else throw IllegalStateException((response.message ?: response.msg ?: response.code ?: "temporary token rejected").toString())
            }
            val tokenPresent = !token.isNullOrBlank()
            // Logs whether a token is present and its length, never the value.
            Log.i(TAG, "event=temporary_token_ready_for_login tokenPresent=$tokenPresent tokenChars=${token?.length ?: 0}")
        }
        // runCatching captures any failure from the fetch or the session. Here it is logged and
        // not rethrown, so the block below still runs.
        val failure = prepareResult.exceptionOrNull()
        if (failure != null) {
            Log.w(TAG, "event=temporary_token_prepare_for_login_failed message=${failure.message.orEmpty()}")
        }
        return block()
    }

    /*
     * Handles the response to a login request: routes device-switch and risk
     * challenges to their prompts, reports rejected logins, saves the session on
     * success, loads the user profile and chooses where to navigate next.
     */
    internal suspend fun handleLoginResponse(
        response: LoginResponse,
        onToast: (String) -> Unit,
        forceMain: Boolean = false,
        skipPhoneBindPrompt: Boolean = false,
        policy: LoginCompletionPolicy = LoginCompletionPolicy(forceMain, skipPhoneBindPrompt),
    ) {
        // The code is trimmed for the challenge checks. The payload is read from entity, or from
        // data when entity is null, and that value feeds every field lookup below.
        val code = response.code.orEmpty().trim()
        val entity = response.entity ?: response.data

        // Device-switch challenge: no session is saved. A prompt carries the token, and
        // confirmDeviceSwitch replays the login with it.
        if (code == "AUTH_4092") {
            val token = entity?.loginChallengeToken.orEmpty().trim()
            if (token.isBlank()) {
                Log.w("LoginViewModel", "event=device_switch_required_missing_token")
                onToast("登录确认已失效，请重新登录")
                return
            }
            // Logs only whether the device fields are present, not their values.
            val hasCurrentDeviceName = !entity?.currentDeviceName.isNullOrBlank()
            val hasCurrentMaskedDeviceId = !entity?.currentMaskedDeviceId.isNullOrBlank()
            Log.i(
                "LoginViewModel",
                "event=device_switch_required currentDeviceNamePresent=$hasCurrentDeviceName currentMaskedDeviceIdPresent=$hasCurrentMaskedDeviceId",
            )
            // Blank device names and ids are trimmed to null before they reach the prompt.
            _deviceSwitchPrompts.send(
                LoginDeviceSwitchPrompt(
                    loginChallengeToken = token,
                    message = response.message?.takeIf { it.isNotBlank() }
                        ?: response.msg?.takeIf { it.isNotBlank() }
                        ?: "该账号已在另一台手机登录。继续登录后，另一台手机将退出登录。",
                    currentDeviceName = entity?.currentDeviceName?.trim()?.takeIf { it.isNotBlank() },
                    currentMaskedDeviceId = entity?.currentMaskedDeviceId?.trim()?.takeIf { it.isNotBlank() },
                    forceMain = policy.forceMain,
                    skipPhoneBindPrompt = policy.skipPhoneBindPrompt,
                ),
            )
            return
        }

        // Risk challenge: no session is saved. The prompt carries the token, the masked bound
        // phone and the hit factors for sendOAuthRiskSms and verifyOAuthRiskChallenge.
        if (code == "AUTH_4093") {
            val token = entity?.challengeToken.orEmpty().trim()
            if (token.isBlank()) {
                Log.w("LoginViewModel", "event=oauth_risk_required_missing_token")
                onToast("登录验证已失效，请重新登录")
                return
            }
            val hasMaskedPhone = !entity?.maskedBoundPhone.isNullOrBlank()
            val hitFactorCount = entity?.hitFactors?.size ?: 0
            Log.i(
                "LoginViewModel",
                "event=oauth_risk_required maskedPhonePresent=$hasMaskedPhone hitFactorCount=$hitFactorCount",
            )
            _riskChallengePrompts.send(
                LoginRiskChallengePrompt(
                    challengeToken = token,
                    message = response.message?.takeIf { it.isNotBlank() }
                        ?: response.msg?.takeIf { it.isNotBlank() }
                        ?: "为保障账号安全，请完成手机号验证后继续登录。",
                    maskedBoundPhone = entity?.maskedBoundPhone?.trim()?.takeIf { it.isNotBlank() },
                    hitFactors = entity?.hitFactors.orEmpty(),
                    forceMain = policy.forceMain,
                    skipPhoneBindPrompt = policy.skipPhoneBindPrompt,
                ),
            )
            return
        }

        // The response is accepted when success == true or the untrimmed code equals 10000 or 200.
        val ok = response.success == true || response.code == "10000" || response.code == "200"
        if (!ok) {
            Log.w(
                "LoginViewModel",
                "event=login_response_rejected code=${response.code?.takeIf { it.isNotBlank() } ?: "-"} " +
                    "message=${(response.message ?: response.msg) ?: "-"}",
            )
            // Worked cases: code AUTH_4091 with no message or msg toasts the recording-conflict
            // text. Any other non-blank code with no message toasts the code itself. No code and
            // no message toasts the generic failure text.
            val fallback = if (code == "AUTH_4091") {
                "当前账号正在其他设备录音，请结束录音后再登录"
            } else {
                "登录失败"
            }
            // The server's message wins, then msg, then the raw code unless it is the
            // recording-conflict code. The fixed fallback text is used otherwise.
            val errMsg = response.message?.takeIf { it.isNotBlank() }
                ?: response.msg?.takeIf { it.isNotBlank() }
                ?: response.code?.takeIf { it.isNotBlank() && code != "AUTH_4091" }
                ?: fallback
            onToast(errMsg)
            return
        }
        // Token lookup order is the top-level accessToken, then token, then the same two fields in
        // the entity-or-data payload.
        val token = response.accessToken
            ?: response.token
            ?: entity?.accessToken
            ?: entity?.token
        if (token.isNullOrBlank()) {
            Log.w("LoginViewModel", "event=login_response_missing_token code=${response.code?.takeIf { it.isNotBlank() } ?: "-"}")
            onToast("登录数据异常")
            return
        }
        Log.i("LoginViewModel", "event=login_response_token_ready tokenChars=${token.length}")
        // The whole response, not only its user part, is serialized and stored with the token.
        val userJson = gson.toJson(response)
        session.saveSession(token, userJson)
        // The user id is read back from the session that was just saved, and both analytics and
        // push binding use it.
        val uid = session.currentUserIdForGatewayHeader()
        BeanAnalytics.setUserId(uid)
        val loginMethodToken = "unknown"
        BeanAnalytics.track(
            "login_succeeded",
            mapOf("method" to loginMethodToken),
        )
        BeanAnalytics.track(
            "login_result_view",
            mapOf(
                "method" to loginMethodToken,
                "front_status" to "success",
            ),
        )
        // Completeness is decided by userMeProfileComplete from the industry id and biz role id. A
        // non-10000 code or any exception counts as incomplete and never stops the login.
        val industryBizRoleComplete =
            try {
                val me = userApi.userMe()
                if (me.code == "10000") {
                    userMeProfileComplete(me.entity?.industry?.industryId, me.entity?.bizRole?.bizRoleId)
                } else {
                    false
                }
            } catch (_: Exception) {
                false
            }
        // The push account is bound before any navigation or bind prompt is sent.
        PushAccountBinder.bindUserId(getApplication<Application>(), uid)
        // The destination depends on the policy, on whether the account was newly registered (null
        // counts as false), and on profile completeness.
        val navEvent = resolveLoginNav(
            policy,
            entity?.newlyRegistered == true,
            industryBizRoleComplete,
        )
        // When a bind is due, the navigation event is held in the prompt and is sent only after a
        // bind or a skip. Otherwise it is sent at once.
        if (shouldPromptForPhoneBind(entity, policy)) {
            _phoneBindPrompts.send(
                LoginPhoneBindPrompt(
                    mandatory = entity?.mandatoryPhoneBind == true,
                    message = if (entity?.mandatoryPhoneBind == true) {
                        "为保障账号安全，请先绑定手机号后继续使用。"
                    } else {
                        "绑定手机号后可用于账号找回和换绑验证。"
                    },
                    nextNav = navEvent,
                ),
            )
        } else {
            _nav.send(navEvent)
        }
    }

    /**
     * An exception that carries a Retrofit HTTP error body which parses as a LoginResponse is
     * handled like a normal response. This means codes such as AUTH_4092 still lead to prompts
     * under a non-2xx status. Any other exception becomes a network error toast.
     */
    internal suspend fun handleLoginThrowable(
        throwable: Throwable,
        onToast: (String) -> Unit,
        forceMain: Boolean = false,
        skipPhoneBindPrompt: Boolean = false,
        policy: LoginCompletionPolicy = LoginCompletionPolicy(forceMain, skipPhoneBindPrompt),
    ) {
        val loginError = parseLoginErrorResponse(throwable)
        if (loginError != null) {
            // The caller's policy is passed through unchanged, so OAuth flows keep
            // DIRECT_OAUTH_LOGIN_POLICY.
            handleLoginResponse(loginError, onToast, policy = policy)
            return
        }

        onToast(
            NetworkErrorMessages.forThrowable(
                context = getApplication<Application>(),
                e = throwable,
            ),
        )
    }

    /**
     * Walks the cause chain and stops at the first exception with a non-blank HTTP error body. If
     * that body fails to parse, null is returned and deeper causes are not examined.
     */
    private fun parseLoginErrorResponse(throwable: Throwable?): LoginResponse? {
        var current = throwable
        while (current != null) {
            val rawBody = current.retrofitErrorBody()
            if (!rawBody.isNullOrBlank()) {
                return runCatching {
                    gson.fromJson(rawBody.trim(), LoginResponse::class.java)
                }.getOrNull()
            }
            current = current.cause
        }
        return null
    }

    // Retrofit is read through reflection so that no compile-time dependency on it is needed.
    private fun Throwable.retrofitErrorBody(): String? {
        // The class name must match exactly, so subclasses of retrofit2.HttpException yield null.
        if (javaClass.name != "retrofit2.HttpException") return null
        // Calls HttpException.response(), then Response.errorBody(), then ResponseBody.string().
        // Any reflection or read error yields null. string() consumes the body, so it can be read
        // only once.
        return runCatching {
            val response = javaClass.getMethod("response").invoke(this)
            val errorBody = response?.javaClass?.getMethod("errorBody")?.invoke(response)
            errorBody?.javaClass?.getMethod("string")?.invoke(errorBody) as? String
        }.getOrNull()
    }

    /**
     * Parses the bundled demo asset as a LoginResponse. use closes the stream even if parsing
     * throws.
     */
    internal fun loadDemoLogin(): LoginResponse {
        return getApplication<Application>().assets.open(DEMO_ASSET_FILENAME).use { stream ->
            gson.fromJson(InputStreamReader(stream, Charsets.UTF_8), LoginResponse::class.java)
        }
    }

    /**
     * Keeps digits only and strips a leading 86 only when exactly 13 digits remain. For example,
     * '+86 138-0000-0000' becomes 13800000000. Any other length is returned unchanged, and the
     * phone regex then decides validity.
     */
    private fun normalizeChinesePhone(phone: String): String {
        val digits = phone.filter(Char::isDigit)
        // 库返回「+86 131 ... 」等形式时拼成 86131...，此时去掉前缀 86。
        return if (digits.length == 13 && digits.startsWith("86")) {
            digits.substring(2)
        } else {
            digits
        }
    }

    /**
     * Puts the same authorization code into both code and authCode, alongside state.
     */
    internal fun dingTalkCredential(code: String, state: String): OAuthCredentialDto {
        return OAuthCredentialDto(
            code = code,
            authCode = code,
            state = state,
        )
    }

    companion object {
        private const val CODE_DEVICE_RECORDING_CONFLICT = "AUTH_4091"
        private const val CODE_DEVICE_SWITCH_REQUIRED = "AUTH_4092"
        private const val CODE_OAUTH_RISK_REQUIRED = "AUTH_4093"
        private const val DEMO_CODE = "666666"
        private const val DEMO_PHONE = "13800138000"
        private const val OAUTH_PLATFORM_DINGTALK = "DINGTALK"
        private const val OAUTH_PLATFORM_FEISHU = "FEISHU"
        private const val OAUTH_PLATFORM_WECHAT = "WECHAT"
        /**
         * Log tag used by withTemporaryTokenForLogin.
         */
        private const val TAG = "LoginViewModel"
        /**
         * Anchored pattern for exactly 11 digits: 1, then a digit from 3 to 9, then nine more
         * digits.
         */
        private val PHONE_CN = Regex("^1[3-9]\\d{9}$")
    }

}
