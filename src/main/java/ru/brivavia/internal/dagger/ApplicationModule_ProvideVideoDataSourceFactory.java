/*
 * Supplies VideoDataSource by adapting a VideoRepository through
 * ApplicationModule.INSTANCE.provideVideoDataSource. The result is checked for null before it is
 * handed out.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.data.device.video.VideoRepository;
import ru.brivavia.domain.device.VideoDataSource;

public final class ApplicationModule_ProvideVideoDataSourceFactory implements Factory<VideoDataSource> {
  private final Provider<VideoRepository> repositoryProvider;

  public ApplicationModule_ProvideVideoDataSourceFactory(
      Provider<VideoRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VideoDataSource get() {
    // The provider is asked on every call. Repeated get() calls share one repository only if that
    // provider is scoped.
    return provideVideoDataSource(repositoryProvider.get());
  }

  public static ApplicationModule_ProvideVideoDataSourceFactory create(
      Provider<VideoRepository> repositoryProvider) {
    return new ApplicationModule_ProvideVideoDataSourceFactory(repositoryProvider);
  }

  public static VideoDataSource provideVideoDataSource(VideoRepository repository) {
    // Throws NullPointerException if the module returns null, so no null VideoDataSource is handed
    // out.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideVideoDataSource(repository));
  }
}
