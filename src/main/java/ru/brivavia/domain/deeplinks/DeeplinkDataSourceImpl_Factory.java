/*
 * Supplies new DeeplinkDataSourceImpl objects, which take no arguments.
 */
package ru.brivavia.domain.deeplinks;

import dagger.internal.Factory;

public final class DeeplinkDataSourceImpl_Factory implements Factory<DeeplinkDataSourceImpl> {
  @Override
  public DeeplinkDataSourceImpl get() {
    return newInstance();
  }

  public static DeeplinkDataSourceImpl_Factory create() {
    // With no fields to vary, one factory serves every caller. The JVM creates it when
    // InstanceHolder is first touched.
    return InstanceHolder.INSTANCE;
  }

  public static DeeplinkDataSourceImpl newInstance() {
    return new DeeplinkDataSourceImpl();
  }

  private static final class InstanceHolder {
    private static final DeeplinkDataSourceImpl_Factory INSTANCE = new DeeplinkDataSourceImpl_Factory();
  }
}
