/*
 * Supplies new AliasNetworkDataSourceImpl objects, which need no arguments.
 */
package ru.brivavia.domain.aliases;

import dagger.internal.Factory;

public final class AliasNetworkDataSourceImpl_Factory implements Factory<AliasNetworkDataSourceImpl> {
  @Override
  public AliasNetworkDataSourceImpl get() {
    return newInstance();
  }

  public static AliasNetworkDataSourceImpl_Factory create() {
    // The factory keeps no state, so every create() call returns the single instance built when
    // InstanceHolder is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static AliasNetworkDataSourceImpl newInstance() {
    return new AliasNetworkDataSourceImpl();
  }

  private static final class InstanceHolder {
    private static final AliasNetworkDataSourceImpl_Factory INSTANCE = new AliasNetworkDataSourceImpl_Factory();
  }
}
