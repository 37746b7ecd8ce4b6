/*
 * Supplies a MainShellFragment with its RecordingDetailLauncher. create wraps a launcher provider,
 * and injectMembers pulls one launcher from it and writes it straight into the fragment's field.
 */
package com.bean.client.ui.main;

import com.bean.client.recording.navigation.RecordingDetailLauncher;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainShellFragment_MembersInjector implements MembersInjector<MainShellFragment> {
  private final Provider<RecordingDetailLauncher> recordingDetailLauncherProvider;

  private MainShellFragment_MembersInjector(
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider) {
    this.recordingDetailLauncherProvider = recordingDetailLauncherProvider;
  }

  @Override
  public void injectMembers(MainShellFragment instance) {
    // A launcher is fetched from the provider on every call, so injecting the same fragment twice
    // replaces the field with whatever the provider returns at that moment.
    injectRecordingDetailLauncher(instance, recordingDetailLauncherProvider.get());
  }

  public static MembersInjector<MainShellFragment> create(
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider) {
    return new MainShellFragment_MembersInjector(recordingDetailLauncherProvider);
  }

  public static void injectRecordingDetailLauncher(MainShellFragment instance,
      RecordingDetailLauncher recordingDetailLauncher) {
    instance.recordingDetailLauncher = recordingDetailLauncher;
  }
}
