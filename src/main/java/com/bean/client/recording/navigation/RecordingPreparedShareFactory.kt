/*
 * Returns an always-successful prepared share built only from the constructor values, ignoring the
 * target and options: the url serves as both share link and card thumbnail, and the body text as
 * both outer text and card description.
 */
package com.bean.client.recording.navigation

private class RecordingPreparedShareFactory(
    private val url: String,
    private val bodyText: String,
    private val title: String
) {
    suspend operator fun invoke(
        target: RecordingShareTarget,
        options: RecordingShareOptions
    ): Result<RecordingPreparedShare> {
        return Result.success(
            RecordingPreparedShare(
                shareUrl = url,
                outerText = bodyText,
                cardThumbUrl = url,
                cardTitle = title,
                cardDescription = bodyText,
            )
        )
    }
}
