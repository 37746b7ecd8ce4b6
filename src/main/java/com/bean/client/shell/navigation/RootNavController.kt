package com.bean.client.shell.navigation

/**
 * Root-level navigation between top-level shell regions (splash, login, onboarding, main tabs).
 */
interface RootNavController {
    /**
     * Implementers must supply every method except the two onboarding back calls, whose defaults
     * return false, meaning no previous page.
     */
    fun navigateGlobalToLogin()
    fun navigateLoginToMain()
    fun navigateLoginToOnboarding()
    fun navigateOnboardingToMain()
    /** Returns false when the previous page is unavailable. */
    fun navigateOnboardingToPrevious(): Boolean = false
    /** Returns false when the active onboarding entry has no saved previous page. */
    fun navigateSavedOnboardingToPrevious(): Boolean = false
    fun navigateToMainHome()
    fun navigateSplashToLogin()
    fun navigateSplashToMain()
    fun navigateMainToOnboarding()
    fun navigateMainToPersonalLexicon()
    fun navigateMainToMyHomepage()
    fun navigateMainToProfileFavorites()
    fun navigateMainToRecycleBin()
    fun navigateMainToAccountSecurity()
    fun navigateMainToHelpFeedback()
}
