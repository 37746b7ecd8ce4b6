/*
 * Opens the feedback detail web page from a push notification, building its URL from fetched
 * config and the feedback id.
 */
package com.bean.client

import android.util.Log
import com.bean.client.push.PushWebActivity
import com.bean.client.push.PushWebUrlBuilder

internal suspend fun MainActivity.openFeedbackDetailFromPush(feedbackId: String) {
    // A failed config request still opens the page, just without the configured feedback URL.
    val feedback = runCatching {
        // A missing level anywhere in the response gives null, not an error.
        metaApiService.initConfig().entity?.h5?.feedback
    }.onFailure {
        Log.w("MainActivity", "event=push_feedback_config_failed")
    }.getOrNull()
    val url = PushWebUrlBuilder.feedbackRoute(feedback, feedbackId)
    // Queues the launch on the UI thread after the suspending request, with the notification and
    // push tags.
    binding.root.post {
        startActivity(
            PushWebActivity.intent(
                this,
                url,
                getString(R.string.push_web_feedback_title),
                true,
                "notification",
                "push",
            ),
        )
    }
}
