/*
 * Provides the PendingVoiceUploadRecovery from RecordingNavigationModule with no inputs. One
 * stateless factory instance, created lazily, answers all requests, while each get() still asks
 * the module afresh.
 */
package com.bean.client.di;

import com.bean.client.recording.navigation.PendingVoiceUploadRecovery;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingNavigationModule_ProvidePendingVoiceUploadRecoveryFactory implements Factory<PendingVoiceUploadRecovery> {
  @Override
  public PendingVoiceUploadRecovery get() {
    return providePendingVoiceUploadRecovery();
  }

  public static RecordingNavigationModule_ProvidePendingVoiceUploadRecoveryFactory create() {
    // Always the same holder-owned factory; no allocation per call.
    return InstanceHolder.INSTANCE;
  }

  public static PendingVoiceUploadRecovery providePendingVoiceUploadRecovery() {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.providePendingVoiceUploadRecovery());
  }

  /**
   * Lazy holder idiom: created on first access, with thread safety from class initialisation.
   */
  private static final class InstanceHolder {
    static final RecordingNavigationModule_ProvidePendingVoiceUploadRecoveryFactory INSTANCE = new RecordingNavigationModule_ProvidePendingVoiceUploadRecoveryFactory();
  }
}
