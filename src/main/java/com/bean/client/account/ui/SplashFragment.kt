/*
 * Shows the splash layout, tries to load a stored auth token within a time limit, waits a minimum
 * display time, then navigates to the main screen once the view is started. The work runs in the
 * view lifecycle scope, so it stops if the view is destroyed first.
 */
package com.bean.client.account.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bean.client.account.R
import com.bean.client.data.session.SessionRepository
import com.bean.client.shell.navigation.RootNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@AndroidEntryPoint
class SplashFragment : Hilt_SplashFragment() {

    @Inject
    lateinit var sessionRepository: SessionRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement RootNavController, or this cast throws.
        val rootNav = requireActivity() as RootNavController
        viewLifecycleOwner.lifecycleScope.launch {
            // runCatching turns a thrown hydrate error into null, and withTimeoutOrNull turns a
            // timeout into null, so both reach the same branch below.
            val token = runCatching {
                withTimeoutOrNull(SESSION_HYDRATE_TIMEOUT_MS) {
                    sessionRepository.hydrateAuthTokenFromDisk()
                }
            }.onFailure {
                Log.w(TAG, "Failed to hydrate stored session on splash.", it)
            }.getOrNull()
            // The delay starts after hydration, so the splash stays at least 900 ms longer than
            // hydration took. When hydration hits its 2500 ms limit, that comes to about 3400 ms.
            delay(MIN_SPLASH_VISIBLE_MS)
            navigateWhenStarted {
                // Every branch navigates to the main screen; only a null token, meaning a timeout
                // or failure, also logs a warning.
                when {
                    !token.isNullOrBlank() -> rootNav.navigateSplashToMain()
                    token == null -> {
                        Log.w(TAG, "Stored session hydrate timed out or failed; continue as guest.")
                        rootNav.navigateSplashToMain()
                    }
                    else -> rootNav.navigateSplashToMain()
                }
            }
        }
    }

    /**
     * Runs navigate at once if the view is at least STARTED. Otherwise it waits for the next
     * onStart, so navigation is not attempted while the view is stopped.
     */
    private fun navigateWhenStarted(navigate: () -> Unit) {
        val lifecycle = viewLifecycleOwner.lifecycle
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            navigate()
            return
        }
        lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    // Removing the observer before navigating makes navigate run at most once.
                    owner.lifecycle.removeObserver(this)
                    navigate()
                }

                // If the view is destroyed before it starts, the observer is dropped and navigate
                // never runs.
                override fun onDestroy(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                }
            },
        )
    }

    private companion object {
        private const val TAG = "SplashFragment"
        const val MIN_SPLASH_VISIBLE_MS = 900L
        const val SESSION_HYDRATE_TIMEOUT_MS = 2500L
    }
}
