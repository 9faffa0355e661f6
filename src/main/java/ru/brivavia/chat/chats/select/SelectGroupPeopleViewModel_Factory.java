/*
 * Produces SelectGroupPeopleViewModel instances from six providers: local and user data sources, a
 * global bus, a color generator, a saved-state handle and the application. create() only stores
 * the providers. Each get() resolves all six, and newInstance passes them in the same order to the
 * view model constructor. Every get() yields a new view model, while each provider decides whether
 * the dependency behind it is shared.
 */
package ru.brivavia.chat.chats.select;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.domain.auth.LocalDataSource;
import ru.brivavia.domain.users.UsersDataSource;
import ru.brivavia.utils.RxBus;
import ru.brivavia.utils.helpers.ColorGenerator;

public final class SelectGroupPeopleViewModel_Factory implements Factory<SelectGroupPeopleViewModel> {
  private final Provider<LocalDataSource> localDataSourceProvider;

  private final Provider<UsersDataSource> usersDataSourceProvider;

  private final Provider<RxBus<Object>> globalBusProvider;

  private final Provider<ColorGenerator> colorGeneratorProvider;

  /**
   * Held as a provider rather than as a handle, so the SavedStateHandle is looked up again on each
   * get() instead of being fixed when the factory is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public SelectGroupPeopleViewModel_Factory(Provider<LocalDataSource> localDataSourceProvider,
      Provider<UsersDataSource> usersDataSourceProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<ColorGenerator> colorGeneratorProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.usersDataSourceProvider = usersDataSourceProvider;
    this.globalBusProvider = globalBusProvider;
    this.colorGeneratorProvider = colorGeneratorProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SelectGroupPeopleViewModel get() {
    // Providers are resolved left to right, and an exception from any of them stops creation
    // before the constructor runs.
    return newInstance(localDataSourceProvider.get(), usersDataSourceProvider.get(), globalBusProvider.get(), colorGeneratorProvider.get(), savedStateHandleProvider.get(), applicationProvider.get());
  }

  public static SelectGroupPeopleViewModel_Factory create(
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<UsersDataSource> usersDataSourceProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<ColorGenerator> colorGeneratorProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new SelectGroupPeopleViewModel_Factory(localDataSourceProvider, usersDataSourceProvider, globalBusProvider, colorGeneratorProvider, savedStateHandleProvider, applicationProvider);
  }

  /**
   * Can be called directly with concrete dependencies, bypassing the providers. No null checks
   * happen here.
   */
  public static SelectGroupPeopleViewModel newInstance(LocalDataSource localDataSource,
      UsersDataSource usersDataSource, RxBus<Object> globalBus, ColorGenerator colorGenerator,
      SavedStateHandle savedStateHandle, Application application) {
    return new SelectGroupPeopleViewModel(localDataSource, usersDataSource, globalBus, colorGenerator, savedStateHandle, application);
  }
}
