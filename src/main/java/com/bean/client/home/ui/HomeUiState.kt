/*
 * Immutable home screen state: it starts loading on the initial load with fallback content, no
 * error, no login session and the default phone binding.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomePageContent

data class HomeUiState(
    val loading: Boolean = true,
    val manualRefreshLoading: Boolean = false,
    val initialLoad: Boolean = true,
    val content: HomePageContent = HomePageContent.fallback(),
    val errorMessage: String? = null,
    val hasLoginSession: Boolean = false,
    val phoneBinding: HomePhoneBindingState = HomePhoneBindingState(),
)
