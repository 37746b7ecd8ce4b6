/*
 * Builds RecordingSessionController for Dagger through its no-argument constructor: get and
 * newInstance create a new controller on every call, while create returns one shared factory held
 * by the lazily initialized holder class.
 */
package com.bean.client.recording.domain;

import dagger.internal.Factory;

public final class RecordingSessionController_Factory implements Factory<RecordingSessionController> {
  @Override
  public RecordingSessionController get() {
    return newInstance();
  }

  public static RecordingSessionController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RecordingSessionController newInstance() {
    return new RecordingSessionController();
  }

  private static final class InstanceHolder {
    static final RecordingSessionController_Factory INSTANCE = new RecordingSessionController_Factory();
  }
}
