/*
 * Builds HandleFileFromSharing objects around a FileDataSource taken from a provider. create()
 * wraps the provider, get() reads it, and newInstance() accepts an existing FileDataSource.
 */
package ru.brivavia.domain.device;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HandleFileFromSharing_Factory implements Factory<HandleFileFromSharing> {
  private final Provider<FileDataSource> fileDataSourceProvider;

  public HandleFileFromSharing_Factory(Provider<FileDataSource> fileDataSourceProvider) {
    this.fileDataSourceProvider = fileDataSourceProvider;
  }

  @Override
  public HandleFileFromSharing get() {
    // The provider is read at call time, so each get() builds a new HandleFileFromSharing from the
    // FileDataSource the provider gives back then.
    return newInstance(fileDataSourceProvider.get());
  }

  public static HandleFileFromSharing_Factory create(
      Provider<FileDataSource> fileDataSourceProvider) {
    return new HandleFileFromSharing_Factory(fileDataSourceProvider);
  }

  public static HandleFileFromSharing newInstance(FileDataSource fileDataSource) {
    return new HandleFileFromSharing(fileDataSource);
  }
}
