package com.bean.client.recording.navigation

import android.app.Activity

/**
 * Installed through RecordingHomepageSetupPresenterRegistry; show receives the activity and the
 * continuation given to actionFor, run once the homepage is created.
 */
interface RecordingHomepageSetupPresenter {
    fun show(activity: Activity, onCreated: () -> Unit)
}
