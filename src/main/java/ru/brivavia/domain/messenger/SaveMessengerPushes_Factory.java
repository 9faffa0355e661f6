/*
 * Builds SaveMessengerPushes for Dagger from a MessengerDataSource provider. The constructor
 * stores the provider once, and the provider is read lazily. Nothing is resolved until get() runs,
 * and get() then constructs a new SaveMessengerPushes each time.
 */
package ru.brivavia.domain.messenger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SaveMessengerPushes_Factory implements Factory<SaveMessengerPushes> {
  private final Provider<MessengerDataSource> dataSourceProvider;

  public SaveMessengerPushes_Factory(Provider<MessengerDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public SaveMessengerPushes get() {
    return newInstance(dataSourceProvider.get());
  }

  public static SaveMessengerPushes_Factory create(
      Provider<MessengerDataSource> dataSourceProvider) {
    return new SaveMessengerPushes_Factory(dataSourceProvider);
  }

  public static SaveMessengerPushes newInstance(MessengerDataSource dataSource) {
    return new SaveMessengerPushes(dataSource);
  }
}
