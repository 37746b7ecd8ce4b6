/*
 * Fills the recordingActiveState field of an already constructed MeFragment from a Dagger
 * provider. create wraps the provider. Each injectMembers call asks the provider for a value and
 * hands it to the static setter, which other code can also call on its own.
 */
package com.bean.client.me.ui;

import com.bean.client.recording.api.RecordingActiveState;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MeFragment_MembersInjector implements MembersInjector<MeFragment> {
  private final Provider<RecordingActiveState> recordingActiveStateProvider;

  private MeFragment_MembersInjector(Provider<RecordingActiveState> recordingActiveStateProvider) {
    this.recordingActiveStateProvider = recordingActiveStateProvider;
  }

  @Override
  public void injectMembers(MeFragment instance) {
    injectRecordingActiveState(instance, recordingActiveStateProvider.get());
  }

  public static MembersInjector<MeFragment> create(
      Provider<RecordingActiveState> recordingActiveStateProvider) {
    return new MeFragment_MembersInjector(recordingActiveStateProvider);
  }

  public static void injectRecordingActiveState(MeFragment instance,
      RecordingActiveState recordingActiveState) {
    // The field is written directly, so it must not be private. A null argument is stored without
    // any check.
    instance.recordingActiveState = recordingActiveState;
  }
}
