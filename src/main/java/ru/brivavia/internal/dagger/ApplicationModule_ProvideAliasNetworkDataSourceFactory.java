/*
 * Binds the AliasNetworkDataSource interface to its AliasNetworkDataSourceImpl implementation for
 * Dagger. get() resolves the implementation from sourceProvider. It then passes the implementation
 * through provideAliasNetworkDataSource on the shared ApplicationModule.INSTANCE object.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.aliases.AliasNetworkDataSource;
import ru.brivavia.domain.aliases.AliasNetworkDataSourceImpl;

public final class ApplicationModule_ProvideAliasNetworkDataSourceFactory implements Factory<AliasNetworkDataSource> {
  private final Provider<AliasNetworkDataSourceImpl> sourceProvider;

  public ApplicationModule_ProvideAliasNetworkDataSourceFactory(
      Provider<AliasNetworkDataSourceImpl> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  @Override
  public AliasNetworkDataSource get() {
    return provideAliasNetworkDataSource(sourceProvider.get());
  }

  public static ApplicationModule_ProvideAliasNetworkDataSourceFactory create(
      Provider<AliasNetworkDataSourceImpl> sourceProvider) {
    return new ApplicationModule_ProvideAliasNetworkDataSourceFactory(sourceProvider);
  }

  public static AliasNetworkDataSource provideAliasNetworkDataSource(
      AliasNetworkDataSourceImpl source) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // no null enters the graph. A non-null result is returned unchanged, and whatever the module
    // returns is what code injecting AliasNetworkDataSource receives.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideAliasNetworkDataSource(source));
  }
}
