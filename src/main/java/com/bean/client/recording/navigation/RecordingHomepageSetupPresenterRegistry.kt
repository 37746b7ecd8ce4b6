/*
 * Keeps one homepage setup presenter, replaced by each install and removed only by clear with that
 * same instance, and wraps it as a deferred action.
 */
package com.bean.client.recording.navigation

import android.app.Activity

object RecordingHomepageSetupPresenterRegistry {
    @Volatile
    private var presenter: RecordingHomepageSetupPresenter? = null

    fun install(value: RecordingHomepageSetupPresenter) {
        presenter = value
    }

    fun clear(value: RecordingHomepageSetupPresenter) {
        if (presenter === value) presenter = null
    }

    fun actionFor(activity: Activity, onCreated: () -> Unit = {}): (() -> Unit)? {
        val runner = presenter ?: return null
        // The lambda keeps the presenter read here, so a later clear or install does not change
        // it.
        return { runner.show(activity, onCreated) }
    }
}
