/*
 * Checks feedback phone input by dropping every non-digit, then requiring 1 followed by ten
 * digits.
 */
package com.bean.client.me.ui

object FeedbackPhoneValidator {
  private val phonePattern = Regex("^1\\d{10}$")

  fun normalize(raw: String): String = raw.filter(Char::isDigit)

  fun isValid(raw: String): Boolean = phonePattern.matches(normalize(raw))
}
