/*
 * Prepares a copy-link share for the initial access settings and, on success, opens the share
 * target sheet with it; on failure it shows a homepage-setup action or a toast instead. On
 * failure, or when the activity is going away, the presentation gate is released at once;
 * otherwise its release is left to the sheet's trailing callback. Before showing the sheet, the
 * prepared share and a committed flag are stored in the shared refs, and access-setting changes
 * from the sheet go through commitAccessSettings with those same refs.
 */
package com.bean.client.recording.navigation

import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.bean.client.recording.R
import com.bean.client.recording.navigation.RecordingShareSheet.ShareAccessSettings
import com.bean.client.recording.navigation.RecordingShareSheet.ShareTarget
import com.bean.client.recording.share.RecordingShareHomepageRequiredException
import com.bean.client.recording.share.RecordingShareSettingsUpdate
import com.bean.client.shell.ui.BeanToast
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class ShareSheetLauncher(
    private val prepareShare: suspend (RecordingShareTarget, RecordingShareOptions) -> Result<RecordingPreparedShare>,
    private val activity: Activity,
    private val previewPreparedShare: Ref.ObjectRef<RecordingPreparedShare?>,
    private val previewAccessSettingsCommitted: Ref.BooleanRef,
    private val updateShareSettings: (suspend (String, RecordingShareOptions) -> Result<RecordingShareSettingsUpdate>)?,
    private val targets: List<ShareTarget>,
    private val title: String,
    private val bodyText: String,
    private val accessSettings: ShareAccessSettings,
    private val lifecycleOwner: LifecycleOwner,
    private val onHomepageSetupRequired: (() -> Unit)?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The share is always prepared as CopyLink, whichever target is picked later in the sheet.
        val result = prepareShare(
            RecordingShareTarget.CopyLink,
            selectedOptions(accessSettings)
        )
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            // Released before branching, so every failure return leaves the gate open.
            RecordingShareSheetPresentationGate.release(activity)
            if (throwable is RecordingShareHomepageRequiredException) {
                // An explicit callback wins over the registry lookup; if both are null, the
                // exception message is toasted instead.
                val action = onHomepageSetupRequired
                    ?: RecordingHomepageSetupPresenterRegistry.actionFor(activity)
                if (action == null) {
                    BeanToast.makeText(activity, throwable.message, Toast.LENGTH_SHORT).show()
                    return
                }
                // Any visible toast is dismissed before setup starts, and the action is skipped
                // for a finishing or destroyed activity.
                BeanToast.cancel()
                if (!activity.isFinishing && !activity.isDestroyed) {
                    action()
                }
                return
            }
            // A null or blank message falls back to the generic share-failed text.
            val message = throwable.message?.takeIf { it.isNotBlank() }
                ?: activity.getString(R.string.recording_detail_share_failed)
            BeanToast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            return
        }
        val preparedShare = result.getOrThrow()
        // The activity may have finished while prepareShare was suspended, so the sheet is not
        // shown then.
        if (activity.isFinishing || activity.isDestroyed) {
            RecordingShareSheetPresentationGate.release(activity)
            return
        }
        previewPreparedShare.element = preparedShare
        // True only with an update function and a non-blank share code; a null updater gives false
        // even when a code exists.
        previewAccessSettingsCommitted.element = updateShareSettings != null && preparedShare.shareCode.isNotBlank()
        RecordingShareSheet.showShareTargetSheet(
            activity = activity,
            targets = targets,
            preparedShare = preparedShare,
            fallbackTitle = title,
            bodyText = bodyText,
            accessSettings = accessSettings,
            lifecycleOwner = lifecycleOwner,
            previewAccessSettingsEnabled = updateShareSettings != null,
            onAccessSettingsChanged = { settings ->
                commitAccessSettings(
                    previewPreparedShare = previewPreparedShare,
                    updateShareSettings = updateShareSettings,
                    accessSettings = accessSettings,
                    previewAccessSettingsCommitted = previewAccessSettingsCommitted,
                    nextSettings = settings
                )
            }
        ) {
            // Runs as the sheet's completion callback and releases the gate for this activity.
            RecordingShareSheetPresentationGate.release(activity)
        }
    }
}
