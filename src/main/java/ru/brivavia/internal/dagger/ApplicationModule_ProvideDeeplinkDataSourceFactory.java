/*
 * Binds DeeplinkDataSource to DeeplinkDataSourceImpl for Dagger. get() resolves the implementation
 * from sourceProvider and passes it to provideDeeplinkDataSource on ApplicationModule.INSTANCE.
 * Code that injects the interface receives whatever that module method returns.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.deeplinks.DeeplinkDataSource;
import ru.brivavia.domain.deeplinks.DeeplinkDataSourceImpl;

public final class ApplicationModule_ProvideDeeplinkDataSourceFactory implements Factory<DeeplinkDataSource> {
  private final Provider<DeeplinkDataSourceImpl> sourceProvider;

  public ApplicationModule_ProvideDeeplinkDataSourceFactory(
      Provider<DeeplinkDataSourceImpl> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  @Override
  public DeeplinkDataSource get() {
    return provideDeeplinkDataSource(sourceProvider.get());
  }

  public static ApplicationModule_ProvideDeeplinkDataSourceFactory create(
      Provider<DeeplinkDataSourceImpl> sourceProvider) {
    return new ApplicationModule_ProvideDeeplinkDataSourceFactory(sourceProvider);
  }

  public static DeeplinkDataSource provideDeeplinkDataSource(DeeplinkDataSourceImpl source) {
    // Throws a NullPointerException if the module method returns null; otherwise the value passes
    // through unchanged.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideDeeplinkDataSource(source));
  }
}
