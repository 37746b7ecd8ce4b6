/*
 * Runs the confirm step of the access-settings overlay. It passes the committed settings to a
 * suspend callback and uses the saved result that comes back. On success it closes the overlay,
 * then copies the saved password or shows a toast saying the password is off. Any failure other
 * than cancellation becomes a short toast. The finally block always clears the shared saving flag
 * and restores the apply button.
 */
package com.bean.client.recording.navigation

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.bean.client.recording.R
import com.bean.client.shell.ui.BeanToast

import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

internal class AccessSettingsConfirmation(
    private val onAccessSettingsConfirmed:
    suspend (RecordingShareSheet.ShareAccessSettings) -> RecordingShareSheet.ShareAccessSettings,
    private val committed: RecordingShareSheet.ShareAccessSettings,
    private val overlay: FrameLayout,
    private val sheetActivity: Activity,
    private val activity: Activity,
    private val saving: Ref.BooleanRef,
    private val apply: TextView,
    private val root: FrameLayout,
    private val obscuredViews: List<View>
) {
    suspend fun confirm() {
        try {
            // The overlay is dismissed only after this call returns, so a failed save leaves it
            // open.
            val saved = onAccessSettingsConfirmed(committed)
            RecordingShareSheet.dismissAccessPermissionOverlay(root, obscuredViews, overlay)
            if (saved.passwordEnabled) {
                RecordingShareSheet.copyAccessPassword(sheetActivity, saved.passwordValue)
            } else {
                BeanToast.makeText(
                    activity,
                    R.string.recording_detail_access_password_disabled,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is never shown as an error toast.
            throw e
        } catch (e: Exception) {
            BeanToast.makeText(
                activity,
                e.message?.takeIf { it.isNotBlank() }
                    ?: activity.getString(R.string.recording_detail_share_failed),
                Toast.LENGTH_SHORT
            ).show()
        } finally {
            saving.element = false
            apply.isEnabled = true
            apply.text = sheetActivity.getString(R.string.recording_detail_access_settings_confirm)
        }
    }
}
