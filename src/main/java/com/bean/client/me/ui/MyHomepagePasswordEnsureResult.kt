/*
 * Outcome of ensuring a password. Success carries the raw mode, status and password strings that
 * the dialog policy normalizes, and Failure carries only a message.
 */
package com.bean.client.me.ui

sealed interface MyHomepagePasswordEnsureResult {
    data class Success(
        val passwordMode: String,
        val passwordStatus: String?,
        val password: String?,
    ) : MyHomepagePasswordEnsureResult

    data class Failure(
        val message: String,
    ) : MyHomepagePasswordEnsureResult
}
