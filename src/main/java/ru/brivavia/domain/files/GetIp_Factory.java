/*
 * Builds GetIp objects, each holding a FilesNetworkRepository taken from a provider. create()
 * wraps the provider, get() reads it, and newInstance() constructs one directly from a given
 * repository.
 */
package ru.brivavia.domain.files;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetIp_Factory implements Factory<GetIp> {
  private final Provider<FilesNetworkRepository> filesNetworkRepositoryProvider;

  public GetIp_Factory(Provider<FilesNetworkRepository> filesNetworkRepositoryProvider) {
    this.filesNetworkRepositoryProvider = filesNetworkRepositoryProvider;
  }

  @Override
  public GetIp get() {
    // The provider is read per call, so every get() yields a new GetIp built on whatever
    // repository the provider returns then.
    return newInstance(filesNetworkRepositoryProvider.get());
  }

  public static GetIp_Factory create(
      Provider<FilesNetworkRepository> filesNetworkRepositoryProvider) {
    return new GetIp_Factory(filesNetworkRepositoryProvider);
  }

  public static GetIp newInstance(FilesNetworkRepository filesNetworkRepository) {
    return new GetIp(filesNetworkRepository);
  }
}
