package com.bean.client.account.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.account.aliyun.AliyunOneKeyLoginGateway
import com.bean.client.auth.DingTalkAuthLauncher
import com.bean.client.auth.FeishuAuthLauncher
import com.bean.client.auth.WeChatAuthLauncher
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsCodeScene
import com.bean.client.data.session.SessionRepository
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LoginViewModel @Inject constructor(
    application: Application,
    private val authApi: AuthApiService,
    private val userApi: UserApiService,
    private val session: SessionRepository,
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
    private val weChatAuthLauncher: WeChatAuthLauncher,
    private val dingTalkAuthLauncher: DingTalkAuthLauncher,
    private val feishuAuthLauncher: FeishuAuthLauncher
) : AndroidViewModel(application) {

    private val gson = Gson()

    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown
    private val _oneKeyLoginRunning = MutableStateFlow(false)
    val oneKeyLoginRunning: StateFlow<Boolean> = _oneKeyLoginRunning
    private val _weChatLoginRunning = MutableStateFlow(false)
    val weChatLoginRunning: StateFlow<Boolean> = _weChatLoginRunning
    private val _dingTalkLoginRunning = MutableStateFlow(false)
    val dingTalkLoginRunning: StateFlow<Boolean> = _dingTalkLoginRunning
    private val _feishuLoginRunning = MutableStateFlow(false)
    val feishuLoginRunning: StateFlow<Boolean> = _feishuLoginRunning
    /**
     * Starts from the cached config so the UI has a value before the refresh in init completes.
     */
    private val _weChatOpenPlatformAvailable =
        MutableStateFlow(thirdPartySecureConfigRepository.cachedConfig().weChat.openPlatformAvailable)
    val weChatOpenPlatformAvailable: StateFlow<Boolean> = _weChatOpenPlatformAvailable

    /**
     * Buffered channels hold one-shot events sent while no collector is active, and each event
     * reaches only one collector.
     */
    private val _nav = Channel<LoginNavEvent>(Channel.BUFFERED)
    val navEvents = _nav.receiveAsFlow()
    private val _deviceSwitchPrompts = Channel<LoginDeviceSwitchPrompt>(Channel.BUFFERED)
    val deviceSwitchPrompts = _deviceSwitchPrompts.receiveAsFlow()
    private val _riskChallengePrompts = Channel<LoginRiskChallengePrompt>(Channel.BUFFERED)
    val riskChallengePrompts = _riskChallengePrompts.receiveAsFlow()
    private val _phoneBindPrompts = Channel<LoginPhoneBindPrompt>(Channel.BUFFERED)
    val phoneBindPrompts = _phoneBindPrompts.receiveAsFlow()
    private val _deviceSwitchConfirmRunning = MutableStateFlow(false)
    val deviceSwitchConfirmRunning: StateFlow<Boolean> = _deviceSwitchConfirmRunning
    private val _phoneBindRunning = MutableStateFlow(false)
    val phoneBindRunning: StateFlow<Boolean> = _phoneBindRunning

    // The gateway reads the current one-key login config lazily from the cached secure config.
    private val aliyunOneKeyLogin = AliyunOneKeyLoginGateway(application) {
        thirdPartySecureConfigRepository.cachedConfig().aliyunOneKeyLogin
    }
    private var countdownJob: Job? = null

    /**
     * Init blocks run after the property initializers above them, so the flows the refresh may
     * update already exist.
     */
    init {
        refreshThirdPartySecureConfig()
    }

    fun isValidChinesePhone(phone: String): Boolean = PHONE_CN.matches(normalizeChinesePhone(phone))

    /**
     * Cancelling the previous job first keeps a single ticker, so a restart resets the value
     * instead of two loops each subtracting per second. With 60 the value counts 60, 59 … 0 and
     * the loop then ends; with 0 the loop never runs.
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

    fun cancelCountdown() {
        countdownJob?.cancel()
        countdownJob = null
        _countdown.value = 0
    }

    /**
     * onResult receives null on success and a user-facing message otherwise.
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
                // The resend countdown starts only on the success code, so a rejected request
                // leaves the button usable.
                if (body.code == "10000") {
                    startCountdown(60)
                    onResult(null)
                } else {
                    // The server message is preferred, then msg, then a generic text, skipping
                    // blank values.
                    onResult(
                        body.message?.takeIf { it.isNotBlank() }
                            ?: body.msg?.takeIf { it.isNotBlank() }
                            ?: "发送失败"
                    )
                }
            } catch (e: Exception) {
                // Any failure, including network errors, is turned into a readable message rather
                // than thrown.
                onResult(NetworkErrorMessages.forThrowable(getApplication(), e))
            }
        }
    }

    /**
     * The agreement check comes before input validation, so it is the first prompt shown.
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
            performLogin(normalizedPhone, smsCode, onToast)
        }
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
        private const val TAG = "LoginViewModel"
        /**
         * Eleven digits: 1, then 3–9, then nine more; 13800138000 matches.
         */
        private val PHONE_CN = Regex("^1[3-9]\\d{9}$")
    }

}
