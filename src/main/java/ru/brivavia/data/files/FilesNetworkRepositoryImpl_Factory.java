/*
 * Builds FilesNetworkRepositoryImpl objects from a NetworkSettings and a Context that come through
 * providers. The static create() wraps the two providers in a factory, get() resolves them, and
 * newInstance() does the construction, so callers that already hold both values can skip the
 * providers.
 */
package ru.brivavia.data.files;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.data.network.NetworkSettings;

public final class FilesNetworkRepositoryImpl_Factory implements Factory<FilesNetworkRepositoryImpl> {
  private final Provider<NetworkSettings> networkSettingsProvider;

  private final Provider<Context> contextProvider;

  public FilesNetworkRepositoryImpl_Factory(Provider<NetworkSettings> networkSettingsProvider,
      Provider<Context> contextProvider) {
    this.networkSettingsProvider = networkSettingsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FilesNetworkRepositoryImpl get() {
    // Both providers are read here, at call time, not in the constructor, so each get() constructs
    // a new repository from whatever the providers return at that moment.
    return newInstance(networkSettingsProvider.get(), contextProvider.get());
  }

  public static FilesNetworkRepositoryImpl_Factory create(
      Provider<NetworkSettings> networkSettingsProvider, Provider<Context> contextProvider) {
    return new FilesNetworkRepositoryImpl_Factory(networkSettingsProvider, contextProvider);
  }

  public static FilesNetworkRepositoryImpl newInstance(NetworkSettings networkSettings,
      Context context) {
    return new FilesNetworkRepositoryImpl(networkSettings, context);
  }
}
