/*
 * Creates GetSavedMessengerPushes for Dagger from a MessengerDataSource provider. Every get()
 * resolves the provider and calls newInstance. Whether instances share one data source therefore
 * depends on how that provider behaves, not on this class.
 */
package ru.brivavia.domain.messenger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSavedMessengerPushes_Factory implements Factory<GetSavedMessengerPushes> {
  private final Provider<MessengerDataSource> dataSourceProvider;

  public GetSavedMessengerPushes_Factory(Provider<MessengerDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public GetSavedMessengerPushes get() {
    return newInstance(dataSourceProvider.get());
  }

  public static GetSavedMessengerPushes_Factory create(
      Provider<MessengerDataSource> dataSourceProvider) {
    return new GetSavedMessengerPushes_Factory(dataSourceProvider);
  }

  public static GetSavedMessengerPushes newInstance(MessengerDataSource dataSource) {
    return new GetSavedMessengerPushes(dataSource);
  }
}
