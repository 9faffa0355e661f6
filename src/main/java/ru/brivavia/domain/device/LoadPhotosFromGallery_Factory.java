/*
 * Builds LoadPhotosFromGallery objects around a PhotoDataSource taken from a provider. create()
 * wraps the provider, get() reads it, and newInstance() works from a PhotoDataSource the caller
 * already has.
 */
package ru.brivavia.domain.device;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoadPhotosFromGallery_Factory implements Factory<LoadPhotosFromGallery> {
  private final Provider<PhotoDataSource> photoDataSourceProvider;

  public LoadPhotosFromGallery_Factory(Provider<PhotoDataSource> photoDataSourceProvider) {
    this.photoDataSourceProvider = photoDataSourceProvider;
  }

  @Override
  public LoadPhotosFromGallery get() {
    // The provider is queried on every get(), not once in the constructor, so each call produces a
    // new LoadPhotosFromGallery with the provider's current result.
    return newInstance(photoDataSourceProvider.get());
  }

  public static LoadPhotosFromGallery_Factory create(
      Provider<PhotoDataSource> photoDataSourceProvider) {
    return new LoadPhotosFromGallery_Factory(photoDataSourceProvider);
  }

  public static LoadPhotosFromGallery newInstance(PhotoDataSource photoDataSource) {
    return new LoadPhotosFromGallery(photoDataSource);
  }
}
