/*
 * Builds UploadFiles objects, each around a FilesNetworkRepository drawn from a provider. create()
 * wraps the provider, get() resolves it, and newInstance() builds the object from a repository
 * already in hand.
 */
package ru.brivavia.domain.files;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UploadFiles_Factory implements Factory<UploadFiles> {
  private final Provider<FilesNetworkRepository> filesNetworkRepositoryProvider;

  public UploadFiles_Factory(Provider<FilesNetworkRepository> filesNetworkRepositoryProvider) {
    this.filesNetworkRepositoryProvider = filesNetworkRepositoryProvider;
  }

  @Override
  public UploadFiles get() {
    // The provider is read on each call rather than stored, so every get() builds a new
    // UploadFiles around the repository the provider gives back at that moment.
    return newInstance(filesNetworkRepositoryProvider.get());
  }

  public static UploadFiles_Factory create(
      Provider<FilesNetworkRepository> filesNetworkRepositoryProvider) {
    return new UploadFiles_Factory(filesNetworkRepositoryProvider);
  }

  public static UploadFiles newInstance(FilesNetworkRepository filesNetworkRepository) {
    return new UploadFiles(filesNetworkRepository);
  }
}
