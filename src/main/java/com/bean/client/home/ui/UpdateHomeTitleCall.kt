/*
 * A one-shot suspend call that renames a recording through the fragment's
 * RecordingDetailRepository; the rename dialog invokes it and checks the result with isOk.
 */
package com.bean.client.home.ui

import com.bean.client.recording.domain.RecordingApiResult

internal class UpdateHomeTitleCall(
  private val fragment: HomeListFragment,
  private val recordId: String,
  private val title: String,
) {
    suspend operator fun invoke(): RecordingApiResult<Unit> =
        fragment.recordingDetailRepository.updateTitle(recordId, title)
}
