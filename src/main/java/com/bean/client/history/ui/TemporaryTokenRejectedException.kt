/*
 * IllegalStateException that carries the user message plus an optional rejection code.
 */
package com.bean.client.history.ui

internal class TemporaryTokenRejectedException(
    val code: String?,
    userMessage: String
) : IllegalStateException(userMessage)
