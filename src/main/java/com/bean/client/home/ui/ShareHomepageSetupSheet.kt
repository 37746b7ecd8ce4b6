/*
 * Opens a dialog where the user names a shared homepage, checks the name locally and submits it
 * through the repository. The configuration hands BeanHomepageCreateSheet a set of lambdas: a live
 * check while typing, a check at submit, a handler for local errors, the submit call itself and
 * the success and failure callbacks. The submit runs as a coroutine in the activity's
 * lifecycleScope and reports back through the complete callback. Failure messages are matched
 * against ShareHomepageNamePolicy to pick which toast the user sees.
 */
package com.bean.client.home.ui

import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bean.client.home.R
import com.bean.client.home.data.ShareHomepageSetupRepository
import com.bean.client.shell.ui.BeanHomepageCreateSheet
import com.bean.client.shell.ui.BeanHomepageCreateSheetConfig
import com.bean.client.shell.ui.BeanHomepageCreateSheetResult
import com.bean.client.shell.ui.BeanToast
import kotlinx.coroutines.launch

object ShareHomepageSetupSheet {

    fun show(
        activity: Activity,
        repository: ShareHomepageSetupRepository,
        onCreated: () -> Unit
    ) {
        // The submit coroutine needs a lifecycleScope, so an activity that is not a LifecycleOwner
        // gets only a failure toast; the sheet never opens and onCreated is never called.
        val owner = activity as? LifecycleOwner ?: run {
            BeanToast.makeText(activity, R.string.home_share_homepage_setup_failed, Toast.LENGTH_SHORT).show()
            return
        }
        BeanHomepageCreateSheet.show(
            activity,
            BeanHomepageCreateSheetConfig(
                title = activity.getString(R.string.home_share_homepage_setup_title),
                description = activity.getString(R.string.home_share_homepage_setup_subtitle),
                inputHint = activity.getString(R.string.home_share_homepage_name_hint),
                closeContentDescription = activity.getString(R.string.home_share_homepage_setup_close),
                clearContentDescription = activity.getString(R.string.home_share_homepage_name_clear),
                previewLabel = activity.getString(R.string.home_share_homepage_preview_label),
                maxInputLength = 20,
                normalizeName = { it.trim().lowercase() },
                previewUrl = { raw -> activity.getString(R.string.home_share_homepage_preview_url, raw) },
                liveValidationMessage = { raw ->
                    when (ShareHomepageNamePolicy.validate(raw.trim().lowercase())) {
                        // The live check trims and lowercases the input the same way normalizeName
                        // does, so " Abc " is checked as "abc".
                        ShareHomepageNameValidationError.FORMAT -> activity.getString(R.string.home_share_homepage_name_format_error)
                        ShareHomepageNameValidationError.RESERVED -> activity.getString(R.string.home_share_homepage_name_reserved_error)
                        // Length errors are hidden while typing, so a name that is still too short
                        // shows no message until submit.
                        ShareHomepageNameValidationError.LENGTH, null -> null
                    }
                },
                submitValidationMessage = { raw ->
                    when (ShareHomepageNamePolicy.validate(raw)) {
                        // Unlike the live check, the submit check passes raw to validate without
                        // trimming or lowercasing it, and it does report LENGTH.
                        ShareHomepageNameValidationError.FORMAT -> activity.getString(R.string.home_share_homepage_name_format_error)
                        ShareHomepageNameValidationError.RESERVED -> activity.getString(R.string.home_share_homepage_name_reserved_error)
                        ShareHomepageNameValidationError.LENGTH -> activity.getString(R.string.home_share_homepage_name_length_error)
                        null -> null
                    }
                },
                onLocalValidationError = { _, errorText ->
                    when {
                        // A length error is recognised by comparing its text with the length
                        // string resource, and it goes through the shared length toast. Any other
                        // non-blank text is shown as it is, and null or blank text shows nothing.
                        errorText == activity.getString(R.string.home_share_homepage_name_length_error) -> {
                            showHomepageNameLengthToast(activity)
                        }
                        !errorText.isNullOrBlank() -> {
                            BeanToast.makeText(activity, errorText, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                shouldRenderPrompt = { false },
                submit = { input: String, complete ->
                    owner.lifecycleScope.launch {
                        // An exception thrown by setupHomepage becomes a Failure carrying the
                        // throwable's message, which may be null. onFailure then replaces a null
                        // message with the generic setup-failed text.
                        runCatching {
                            repository.setupHomepage(
                                rawName = input,
                                fallbackErrorMessage = activity.getString(R.string.home_share_homepage_setup_failed)
                            )
                        }.onSuccess { result ->
                            complete(
                                if (result.success) {
                                    BeanHomepageCreateSheetResult.Success(Unit)
                                } else {
                                    // A result that is not a success becomes a Failure carrying
                                    // result.message, which feeds the same onFailure path as a
                                    // thrown exception.
                                    BeanHomepageCreateSheetResult.Failure(result.message)
                                }
                            )
                        }.onFailure { throwable ->
                            complete(BeanHomepageCreateSheetResult.Failure(throwable.message))
                        }
                    }
                },
                onSuccess = { dialog, _ ->
                    dialog.dismiss()
                    onCreated()
                },
                onFailure = { _, _, failure ->
                    val fallbackMessage = failure.message
                        ?.takeIf { it.isNotBlank() }
                        ?: activity.getString(R.string.home_share_homepage_setup_failed)
                    when {
                        // fallbackMessage is never blank here, because a null or blank failure
                        // message has already been replaced by the setup-failed string. Length is
                        // checked first, then the occupied case. Any other message, including the
                        // generic one, is shown word for word.
                        ShareHomepageNamePolicy.isLengthErrorMessage(fallbackMessage) -> {
                            showHomepageNameLengthToast(activity)
                        }
                        ShareHomepageNamePolicy.isNameOccupiedErrorMessage(fallbackMessage) -> {
                            BeanToast.makeText(
                                activity,
                                R.string.home_share_homepage_name_occupied_error,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        else -> {
                            BeanToast.makeText(activity, fallbackMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
        )
    }

    /**
     * Both the local validation path and the server failure path use this helper, so a length
     * problem shows the same text whichever side finds it.
     */
    private fun showHomepageNameLengthToast(activity: Activity) {
        BeanToast.makeText(
            activity,
            R.string.home_share_homepage_name_length_error,
            Toast.LENGTH_SHORT
        ).show()
    }
}
