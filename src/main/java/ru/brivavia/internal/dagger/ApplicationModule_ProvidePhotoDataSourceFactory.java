/*
 * Exposes a PhotoRepository under the PhotoDataSource interface. get() pulls a repository from its
 * provider and hands it to ApplicationModule.INSTANCE.providePhotoDataSource, whose result is
 * checked for null before it is returned.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.data.device.photo.PhotoRepository;
import ru.brivavia.domain.device.PhotoDataSource;

public final class ApplicationModule_ProvidePhotoDataSourceFactory implements Factory<PhotoDataSource> {
  /**
   * Kept as a Provider, so nothing is requested from it until get() runs.
   */
  private final Provider<PhotoRepository> repositoryProvider;

  public ApplicationModule_ProvidePhotoDataSourceFactory(
      Provider<PhotoRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PhotoDataSource get() {
    return providePhotoDataSource(repositoryProvider.get());
  }

  public static ApplicationModule_ProvidePhotoDataSourceFactory create(
      Provider<PhotoRepository> repositoryProvider) {
    return new ApplicationModule_ProvidePhotoDataSourceFactory(repositoryProvider);
  }

  public static PhotoDataSource providePhotoDataSource(PhotoRepository repository) {
    // Throws NullPointerException if the module yields null, instead of returning it.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providePhotoDataSource(repository));
  }
}
