package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bean.client.data.remote.dto.UserFeedbackResponse

class MeViewModel(application: Application) : AndroidViewModel(application) {

    // Prefers the entity message, then the response message, then msg; blank values are skipped.
    private fun feedbackMessage(res: UserFeedbackResponse, fallback: String): String {
        return res.entity?.message?.takeIf { it.isNotBlank() }
            ?: res.message?.takeIf { it.isNotBlank() }
            ?: res.msg?.takeIf { it.isNotBlank() }
            ?: fallback
    }

    // Returns null for blank input or a phone-like value that is not a valid mainland number.
    private fun parseFeedbackContact(contactWay: String): FeedbackContact? {
        val trimmed = contactWay.trim()
        if (trimmed.isBlank()) return null
        if (looksLikePhoneContact(trimmed)) {
            val phone = normalizeChinesePhone(trimmed)
            if (!PHONE_CN.matches(phone)) return null
            // The normalized number serves as both contact and phone.
            return FeedbackContact(phone, null, phone)
        }

        // Text that is neither phone-like nor a valid email is still kept as the contact, with no
        // email set.
        val email = trimmed.takeIf { EMAIL.matches(it) }
        return FeedbackContact(trimmed, email, null)
    }

    private fun looksLikePhoneContact(contactWay: String): Boolean {
        val compact = contactWay.filterNot { it.isWhitespace() }
        // A digit is required, so input of only "+", "-" or brackets is not treated as a phone.
        return compact.any(Char::isDigit) &&
            compact.all { it.isDigit() || it == '+' || it == '-' || it == '(' || it == ')' }
    }

    // Keeps only digits and strips a leading "86" country code from 13-digit numbers.
    private fun normalizeChinesePhone(phone: String): String {
        val digits = phone.filter(Char::isDigit)
        // For example "+86 138-0013-8000" gives the digits 8613800138000, which become
        // 13800138000.
        return if (digits.length == 13 && digits.startsWith("86")) {
            digits.drop(2)
        } else {
            digits
        }
    }

    private companion object {
        val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
        val PHONE_CN = Regex("^1[3-9]\\d{9}$")
    }
}
