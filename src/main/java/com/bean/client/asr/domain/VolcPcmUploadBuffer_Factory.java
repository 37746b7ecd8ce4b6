/*
 * Supplies VolcPcmUploadBuffer objects to Dagger. The buffer takes no dependencies, so every
 * create call returns one shared factory.
 */
package com.bean.client.asr.domain;

import dagger.internal.Factory;

public final class VolcPcmUploadBuffer_Factory implements Factory<VolcPcmUploadBuffer> {
  @Override
  public VolcPcmUploadBuffer get() {
    return newInstance();
  }

  public static VolcPcmUploadBuffer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VolcPcmUploadBuffer newInstance() {
    return new VolcPcmUploadBuffer();
  }

  /**
   * The JVM builds INSTANCE once, on first use of this holder.
   */
  private static final class InstanceHolder {
    static final VolcPcmUploadBuffer_Factory INSTANCE = new VolcPcmUploadBuffer_Factory();
  }
}
