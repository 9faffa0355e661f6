/*
 * Builds DownloadFile objects, each around a FilesNetworkRepository taken from a provider.
 * create() wraps that provider, get() reads it, and newInstance() builds the object from a
 * repository the caller already holds.
 */
package ru.brivavia.domain.files;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadFile_Factory implements Factory<DownloadFile> {
  private final Provider<FilesNetworkRepository> filesNetworkRepositoryProvider;

  public DownloadFile_Factory(Provider<FilesNetworkRepository> filesNetworkRepositoryProvider) {
    this.filesNetworkRepositoryProvider = filesNetworkRepositoryProvider;
  }

  @Override
  public DownloadFile get() {
    // Each call reads the provider again and constructs a new DownloadFile. Whether separate
    // DownloadFile objects share one repository depends on what the provider returns.
    return newInstance(filesNetworkRepositoryProvider.get());
  }

  public static DownloadFile_Factory create(
      Provider<FilesNetworkRepository> filesNetworkRepositoryProvider) {
    return new DownloadFile_Factory(filesNetworkRepositoryProvider);
  }

  public static DownloadFile newInstance(FilesNetworkRepository filesNetworkRepository) {
    return new DownloadFile(filesNetworkRepository);
  }
}
