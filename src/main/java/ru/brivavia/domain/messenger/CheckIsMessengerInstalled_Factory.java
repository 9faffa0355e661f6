/*
 * Builds CheckIsMessengerInstalled objects for Dagger from a provided MessengerDataSource. Each
 * get() asks the provider for a data source and passes it to newInstance, so every call yields a
 * new instance. create() only wraps the provider and resolves nothing.
 */
package ru.brivavia.domain.messenger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckIsMessengerInstalled_Factory implements Factory<CheckIsMessengerInstalled> {
  private final Provider<MessengerDataSource> dataSourceProvider;

  public CheckIsMessengerInstalled_Factory(Provider<MessengerDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public CheckIsMessengerInstalled get() {
    return newInstance(dataSourceProvider.get());
  }

  public static CheckIsMessengerInstalled_Factory create(
      Provider<MessengerDataSource> dataSourceProvider) {
    return new CheckIsMessengerInstalled_Factory(dataSourceProvider);
  }

  public static CheckIsMessengerInstalled newInstance(MessengerDataSource dataSource) {
    return new CheckIsMessengerInstalled(dataSource);
  }
}
