/*
 * Builds ChatInfoPresenterTest instances for the dependency graph from two providers: a local data
 * source and the application. The graph calls create() once with the providers and then calls
 * get() each time it needs an instance. get() resolves both providers and passes the results to
 * newInstance, which calls the constructor directly.
 */
package ru.brivavia.chat.chats.info;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.domain.auth.LocalDataSource;

public final class ChatInfoPresenterTest_Factory implements Factory<ChatInfoPresenterTest> {
  private final Provider<LocalDataSource> localDataSourceProvider;

  private final Provider<Application> applicationProvider;

  public ChatInfoPresenterTest_Factory(Provider<LocalDataSource> localDataSourceProvider,
      Provider<Application> applicationProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ChatInfoPresenterTest get() {
    // Each call constructs a new object. Whether the two dependencies are shared across calls
    // depends on how their providers are scoped.
    return newInstance(localDataSourceProvider.get(), applicationProvider.get());
  }

  public static ChatInfoPresenterTest_Factory create(
      Provider<LocalDataSource> localDataSourceProvider, Provider<Application> applicationProvider) {
    return new ChatInfoPresenterTest_Factory(localDataSourceProvider, applicationProvider);
  }

  public static ChatInfoPresenterTest newInstance(LocalDataSource localDataSource,
      Application application) {
    return new ChatInfoPresenterTest(localDataSource, application);
  }
}
