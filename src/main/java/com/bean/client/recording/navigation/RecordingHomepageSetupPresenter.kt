package com.bean.client.recording.navigation

import android.app.Activity

/**
 * Installed through RecordingHomepageSetupPresenterRegistry; show receives the activity given to
 * actionFor.
 */
interface RecordingHomepageSetupPresenter {
    fun show(activity: Activity)
}
