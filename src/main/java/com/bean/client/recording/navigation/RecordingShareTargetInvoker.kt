/*
 * Binds the share sheet's state and callbacks once, so running a target needs only the target and
 * the root view. invoke forwards every captured value, in order, to
 * RecordingShareSheet.showRunTarget. The Ref holders are shared objects, so writes made through
 * them are visible to every holder of the same refs and across calls.
 */
package com.bean.client.recording.navigation

import android.app.Activity
import android.net.Uri
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import com.bean.client.recording.share.RecordingSharePasswordEnsure
import com.bean.client.recording.share.RecordingShareSettingsUpdate

import kotlin.jvm.internal.Ref

internal class RecordingShareTargetInvoker(
    private val preparingShare: Ref.BooleanRef,
    private val previewPreparedShare: Ref.ObjectRef<RecordingPreparedShare?>,
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner,
    private val accessSettings: RecordingShareSheet.ShareAccessSettings,
    private val previewAccessSettingsCommitted: Ref.BooleanRef,
    private val title: String,
    private val bodyText: String,
    private val shareThumbUri: () -> Uri?,
    private val ensureSharePassword: suspend (String) -> Result<RecordingSharePasswordEnsure>,
    private val prepareShare: suspend (RecordingShareTarget, RecordingShareOptions) -> Result<RecordingPreparedShare>,
    private val updateShareSettings: suspend (String, RecordingShareOptions) -> Result<RecordingShareSettingsUpdate>,
    private val onHomepageSetupRequired: () -> Unit,
) {
    /**
     * The target and root are appended after the captured values, matching showRunTarget's
     * parameter order.
     */
    operator fun invoke(target: RecordingShareTarget, root: FrameLayout) {
        RecordingShareSheet.showRunTarget(
            preparingShare,
            previewPreparedShare,
            activity,
            lifecycleOwner,
            accessSettings,
            previewAccessSettingsCommitted,
            title,
            bodyText,
            shareThumbUri,
            ensureSharePassword,
            prepareShare,
            updateShareSettings,
            onHomepageSetupRequired,
            target,
            root,
        )
    }
}
