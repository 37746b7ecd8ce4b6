/*
 * Supplies OfflineAsrController objects to Dagger. The controller takes no dependencies, so every
 * create call returns one shared factory.
 */
package com.bean.client.asr.domain;

import dagger.internal.Factory;

public final class OfflineAsrController_Factory implements Factory<OfflineAsrController> {
  @Override
  public OfflineAsrController get() {
    return newInstance();
  }

  public static OfflineAsrController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OfflineAsrController newInstance() {
    return new OfflineAsrController();
  }

  /**
   * The JVM builds INSTANCE once, on first use of this holder.
   */
  private static final class InstanceHolder {
    static final OfflineAsrController_Factory INSTANCE = new OfflineAsrController_Factory();
  }
}
