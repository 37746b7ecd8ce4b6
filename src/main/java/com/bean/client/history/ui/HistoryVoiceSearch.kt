/*
 * Runs hold-to-talk voice search for a search field. A press first checks for a stored session
 * token and the microphone permission, then starts the streaming recognizer and shows a waveform
 * overlay with the live transcript. On release the final text is put into the field and submitted,
 * or the field's earlier text is put back. Three fields tie the steps together: held tracks
 * whether the finger is still down across the asynchronous checks, active whether a recognizer
 * session runs, and originalText what to restore. Views come from providers called on each use, so
 * a missing view simply skips that step. register has to run while the fragment is being created;
 * until it does, the permission request is skipped.
 */
package com.bean.client.history.ui

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bean.client.asr.api.AppStreamingAsrCallbacks
import com.bean.client.asr.domain.AppStreamingAsrRecognizer
import com.bean.client.data.session.SessionRepository
import com.bean.client.history.R
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.LiquidVoiceSearchOverlayView
import com.bean.client.shell.ui.LiquidVoiceSearchWaveView
import com.bean.client.shell.ui.showBeanAppActionDialog
import kotlinx.coroutines.launch

/**
 * Press-and-hold voice search of the history and recycle bin screens: the search panel controller
 * reports the gesture, this streams the microphone through the speech recognizer into the search
 * input and submits the recognised text on release.
 */
internal class HistoryVoiceSearch(
    private val fragment: Fragment,
    private val recognizer: () -> AppStreamingAsrRecognizer,
    private val sessionRepository: () -> SessionRepository,
    private val input: () -> EditText?,
    private val overlay: () -> LiquidVoiceSearchOverlayView?,
    private val wave: () -> LiquidVoiceSearchWaveView?,
    private val hint: () -> TextView?,
    private val transcript: () -> TextView?,
    private val onSubmit: () -> Unit,
) {
    private val overlayInstaller = HistoryVoiceSearchOverlayInstaller()
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * This is true from press start until release. It is checked after each wait, so a release
     * during the token check or the permission dialog stops the start.
     */
    private var held = false
    /**
     * This is true while a recognizer session runs. It prevents a second start and makes release
     * and cancel stop the session only once.
     */
    private var active = false
    /**
     * Holds the field content captured in begin. It is put back on cancel, on error or when the
     * result is empty.
     */
    private var originalText = ""

    /** Registered before the fragment is created, as activity result launchers must be. */
    fun register() {
        permissionLauncher = fragment.registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
        ) { granted ->
            if (granted && held) {
                begin()
            } else if (!granted && fragment.isAdded) {
                BeanToast.makeText(fragment.requireContext(), R.string.history_voice_search_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onLongPressStart() {
        held = true
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            // A failing token lookup is treated as having no token.
            val hasStoredToken = runCatching { sessionRepository().hasStoredToken() }.getOrDefault(false)
            // This is rechecked after the suspending lookup, because the press may have ended or
            // the fragment detached in the meantime.
            if (!held || !fragment.isAdded) return@launch
            if (HistoryVoiceSearchGesturePolicy.shouldPromptLogin(hasStoredToken)) {
                held = false
                showLoginRequired()
                return@launch
            }
            val context = fragment.requireContext()
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // The launcher's result callback continues on to begin only if the press is still
                // held.
                permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
                return@launch
            }
            begin()
        }
    }

    fun onCancelChanged(cancelling: Boolean) {
        hint()?.setText(if (cancelling) R.string.history_voice_search_cancel else R.string.history_voice_search_hold)
        wave()?.setCancelling(cancelling)
    }

    fun onRelease(cancelled: Boolean) {
        held = false
        // A release that comes before begin ran, during the checks or the permission prompt, has
        // no session to stop.
        if (!active) return
        active = false
        if (cancelled) {
            recognizer().cancel()
            restoreOriginalText()
            hideOverlay()
        } else {
            hint()?.setText(R.string.history_voice_search_recognizing)
            // The overlay stays up with the recognizing hint. onCompleted or onError hides it when
            // the recognizer reports back.
            recognizer().finish()
        }
    }

    fun cancelActive() {
        held = false
        if (active) {
            active = false
            recognizer().cancel()
            restoreOriginalText()
        }
        // The overlay is hidden even when no session is running, so a half-shown overlay is
        // cleared too.
        hideOverlay()
    }

    private fun begin() {
        if (active || !fragment.isAdded) return
        active = true
        // The field's text is saved so that cancel, error or an empty result can put the query
        // back as it was.
        originalText = input()?.text?.toString().orEmpty()
        transcript()?.text = ""
        hint()?.setText(R.string.history_voice_search_hold)
        val windowRoot = fragment.activity?.window?.decorView as? ViewGroup
        // The overlay is given to the installer along with the activity's decor view, when there
        // is one. hideOverlay undoes this through uninstall.
        overlay()?.let { if (windowRoot != null) overlayInstaller.install(it, windowRoot) }
        overlay()?.isVisible = true
        overlay()?.bringToFront()
        wave()?.setCancelling(false)
        wave()?.start()
        val started = recognizer().start(
            scope = fragment.viewLifecycleOwner.lifecycleScope,
            scene = "search_input",
            callbacks = callbacks,
        )
        // A false result means the recognizer did not take this session, so the state is reset,
        // the overlay removed and a busy toast shown.
        if (!started) {
            active = false
            hideOverlay()
            BeanToast.makeText(fragment.requireContext(), R.string.history_voice_search_busy, Toast.LENGTH_SHORT).show()
        }
    }

    private val callbacks = object : AppStreamingAsrCallbacks {
        override fun onTranscript(text: String, isFinal: Boolean) {
            // Each callback posts its work to the fragment's view, so the views are touched from
            // that view's queue. When the fragment has no view, the update is dropped.
            fragment.view?.post { transcript()?.text = text.trim() }
        }

        override fun onCompleted(text: String) {
            fragment.view?.post {
                hideOverlay()
                val recognised = text.trim()
                // For a blank result the field goes back to its saved text and nothing is
                // submitted.
                if (recognised.isEmpty()) {
                    restoreOriginalText()
                    return@post
                }
                input()?.setText(recognised)
                // The cursor is placed at the end, then onSubmit runs the search with the
                // recognised text.
                input()?.setSelection(recognised.length)
                onSubmit()
            }
        }

        override fun onError(message: String) {
            fragment.view?.post {
                // active is cleared here as well as on release, because an error can end the
                // session while the finger is still down. A later release then returns early.
                active = false
                hideOverlay()
                restoreOriginalText()
                if (fragment.isAdded && message.isNotBlank()) {
                    BeanToast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun restoreOriginalText() {
        input()?.setText(originalText)
        input()?.setSelection(originalText.length)
    }

    private fun hideOverlay() {
        wave()?.stop()
        wave()?.setCancelling(false)
        transcript()?.text = ""
        overlay()?.isVisible = false
        overlay()?.let(overlayInstaller::uninstall)
    }

    private fun showLoginRequired() {
        // No dialog is shown when the fragment is detached. The dialog's single action asks the
        // activity, if it is a RootNavController, to go to login.
        val context = fragment.context ?: return
        context.showBeanAppActionDialog(
            title = fragment.getString(R.string.history_voice_search_login_required_title),
            message = fragment.getString(R.string.history_voice_search_login_required_message),
            buttons = listOf(
                BeanAppDialogButton(fragment.getString(R.string.history_voice_search_login_required_action)) {
                    (fragment.activity as? RootNavController)?.navigateGlobalToLogin()
                },
            ),
        )
    }
}
