/*
 * Supplies the LocalDataSource interface by taking a LocalDataSourceImpl from a provider and
 * passing it through ApplicationModule.INSTANCE.provideLocalDataSource. get() resolves the
 * implementation when it is called. The static provideLocalDataSource lets code that already holds
 * an instance skip the provider.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.data.auth.LocalDataSourceImpl;
import ru.brivavia.domain.auth.LocalDataSource;

public final class ApplicationModule_ProvideLocalDataSourceFactory implements Factory<LocalDataSource> {
  private final Provider<LocalDataSourceImpl> localDataSourceProvider;

  public ApplicationModule_ProvideLocalDataSourceFactory(
      Provider<LocalDataSourceImpl> localDataSourceProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
  }

  @Override
  public LocalDataSource get() {
    // Nothing is cached here, so every get() asks the provider again. Whether callers share one
    // object depends on that provider's scope.
    return provideLocalDataSource(localDataSourceProvider.get());
  }

  public static ApplicationModule_ProvideLocalDataSourceFactory create(
      Provider<LocalDataSourceImpl> localDataSourceProvider) {
    return new ApplicationModule_ProvideLocalDataSourceFactory(localDataSourceProvider);
  }

  public static LocalDataSource provideLocalDataSource(LocalDataSourceImpl localDataSource) {
    // A null from the module throws NullPointerException here rather than reaching an injection
    // site.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideLocalDataSource(localDataSource));
  }
}
