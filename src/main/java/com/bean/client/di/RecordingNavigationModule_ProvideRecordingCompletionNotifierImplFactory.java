/*
 * Builds the RecordingCompletionNotifierImpl from an Android Context via
 * RecordingNavigationModule. Its output is the implementation that the completion and
 * summary-completion notifier factories both take as input, so this factory sits underneath both
 * interfaces.
 */
package com.bean.client.di;

import android.content.Context;

import com.bean.client.recording.RecordingCompletionNotifierImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingNavigationModule_ProvideRecordingCompletionNotifierImplFactory implements Factory<RecordingCompletionNotifierImpl> {
  private final Provider<Context> contextProvider;

  private RecordingNavigationModule_ProvideRecordingCompletionNotifierImplFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecordingCompletionNotifierImpl get() {
    // The context is resolved on each call, and each call asks the module for a notifier again;
    // nothing here caches the result.
    return provideRecordingCompletionNotifierImpl(contextProvider.get());
  }

  public static RecordingNavigationModule_ProvideRecordingCompletionNotifierImplFactory create(
      Provider<Context> contextProvider) {
    return new RecordingNavigationModule_ProvideRecordingCompletionNotifierImplFactory(contextProvider);
  }

  public static RecordingCompletionNotifierImpl provideRecordingCompletionNotifierImpl(
      Context context) {
    // Throws NullPointerException if the module returns a null implementation.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideRecordingCompletionNotifierImpl(context));
  }
}
