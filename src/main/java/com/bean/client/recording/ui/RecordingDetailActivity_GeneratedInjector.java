/*
 * Declares the method that injects dependencies into a RecordingDetailActivity.
 */
package com.bean.client.recording.ui;

public interface RecordingDetailActivity_GeneratedInjector {
  void injectRecordingDetailActivity(RecordingDetailActivity recordingDetailActivity);
}
