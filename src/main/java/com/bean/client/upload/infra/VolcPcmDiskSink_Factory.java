/*
 * Creates VolcPcmDiskSink objects, which need no dependencies. Every create call shares one
 * factory object, while get still builds a new sink each time.
 */
package com.bean.client.upload.infra;

import dagger.internal.Factory;

public final class VolcPcmDiskSink_Factory implements Factory<VolcPcmDiskSink> {
  @Override
  public VolcPcmDiskSink get() {
    return newInstance();
  }

  public static VolcPcmDiskSink_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VolcPcmDiskSink newInstance() {
    return new VolcPcmDiskSink();
  }

  private static final class InstanceHolder {
    static final VolcPcmDiskSink_Factory INSTANCE = new VolcPcmDiskSink_Factory();
  }
}
