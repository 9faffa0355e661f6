/*
 * Supplies LocalDataSourceImpl objects through Dagger's Factory interface from a single Context
 * provider. get() reads that provider and passes the Context to newInstance, which calls the
 * constructor. create is a static equivalent of the factory's own constructor.
 */
package ru.brivavia.data.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalDataSourceImpl_Factory implements Factory<LocalDataSourceImpl> {
  private final Provider<Context> contextProvider;

  public LocalDataSourceImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalDataSourceImpl get() {
    return newInstance(contextProvider.get());
  }

  public static LocalDataSourceImpl_Factory create(Provider<Context> contextProvider) {
    return new LocalDataSourceImpl_Factory(contextProvider);
  }

  public static LocalDataSourceImpl newInstance(Context context) {
    return new LocalDataSourceImpl(context);
  }
}
