/*
 * Two post-login navigation targets; being sealed keeps `when` over them exhaustive.
 */
package com.bean.client.account.ui

sealed interface LoginNavEvent {
    data object Onboarding : LoginNavEvent
    data object Main : LoginNavEvent
}
