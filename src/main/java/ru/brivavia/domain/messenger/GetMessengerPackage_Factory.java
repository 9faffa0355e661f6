/*
 * Supplies GetMessengerPackage instances to Dagger by resolving a MessengerDataSource and passing
 * it to the constructor. The static create() builds the factory around a provider. newInstance()
 * lets a caller that already holds a data source build the object directly, without the provider.
 */
package ru.brivavia.domain.messenger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetMessengerPackage_Factory implements Factory<GetMessengerPackage> {
  private final Provider<MessengerDataSource> messengerDataSourceProvider;

  public GetMessengerPackage_Factory(Provider<MessengerDataSource> messengerDataSourceProvider) {
    this.messengerDataSourceProvider = messengerDataSourceProvider;
  }

  @Override
  public GetMessengerPackage get() {
    // Nothing is cached here: each get() resolves the provider again and constructs a fresh
    // object.
    return newInstance(messengerDataSourceProvider.get());
  }

  public static GetMessengerPackage_Factory create(
      Provider<MessengerDataSource> messengerDataSourceProvider) {
    return new GetMessengerPackage_Factory(messengerDataSourceProvider);
  }

  public static GetMessengerPackage newInstance(MessengerDataSource messengerDataSource) {
    return new GetMessengerPackage(messengerDataSource);
  }
}
