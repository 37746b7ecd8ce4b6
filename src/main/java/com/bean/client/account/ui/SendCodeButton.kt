/*
 * Sets the send-code button from a countdown. A positive value disables it at full opacity and
 * shows the seconds left. Zero or below re-enables it only for a valid phone.
 */
package com.bean.client.account.ui

import com.bean.client.account.R

/** 按钮从「发送验证码」到显示 Ns 倒计时并在空闲时恢复。 */
internal fun LoginFragment.updateSendCodeButton(countdown: Int) {
    if (countdown > 0) {
        binding.btnSendCode.isEnabled = false
        binding.btnSendCode.alpha = 1f
        binding.btnSendCode.text = getString(R.string.login_resend_countdown, countdown)
    } else {
        // The phone text is treated as empty when null and trimmed before validation. The alpha
        // below follows this result, so an idle invalid button dims to 0.5.
        binding.btnSendCode.isEnabled = viewModel.isValidChinesePhone(
            binding.editPhone.text?.toString().orEmpty().trim()
        )
        binding.btnSendCode.alpha = if (binding.btnSendCode.isEnabled) 1f else 0.5f
        binding.btnSendCode.text = getString(R.string.login_send_code)
    }
}
