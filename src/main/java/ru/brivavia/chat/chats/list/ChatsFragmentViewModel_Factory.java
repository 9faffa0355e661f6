/*
 * Creates ChatsFragmentViewModel instances from seven providers: a settings use case, a global
 * bus, local and message data sources, a connection service, an image helper and the application.
 * create() stores the providers without resolving them. get() resolves all seven on every call and
 * passes them to newInstance, which forwards each one unchanged, in the same order, to the view
 * model constructor. Each get() therefore yields a distinct view model, while the providers decide
 * whether its dependencies are shared.
 */
package ru.brivavia.chat.chats.list;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.chat.network.ConnectionService;
import ru.brivavia.domain.auth.LocalDataSource;
import ru.brivavia.domain.messenger.MessageDataSource;
import ru.brivavia.domain.settings.push.GetAllSettingsUseCase;
import ru.brivavia.utils.RxBus;
import ru.brivavia.utils.helpers.CompositeImageHelper;

public final class ChatsFragmentViewModel_Factory implements Factory<ChatsFragmentViewModel> {
  private final Provider<GetAllSettingsUseCase> getAllSettingsUseCaseProvider;

  private final Provider<RxBus<Object>> globalBusProvider;

  private final Provider<LocalDataSource> localDataSourceProvider;

  private final Provider<ConnectionService> connectionServiceProvider;

  private final Provider<MessageDataSource> messageDataSourceProvider;

  private final Provider<CompositeImageHelper> imageHelperProvider;

  private final Provider<Application> applicationProvider;

  /**
   * The providers are resolved by get() in the order the constructor and create() receive them.
   * All seven types are distinct, so swapping two arguments fails to compile and order mistakes
   * surface early.
   */
  public ChatsFragmentViewModel_Factory(
      Provider<GetAllSettingsUseCase> getAllSettingsUseCaseProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<LocalDataSource> localDataSourceProvider,
      Provider<ConnectionService> connectionServiceProvider,
      Provider<MessageDataSource> messageDataSourceProvider,
      Provider<CompositeImageHelper> imageHelperProvider,
      Provider<Application> applicationProvider) {
    this.getAllSettingsUseCaseProvider = getAllSettingsUseCaseProvider;
    this.globalBusProvider = globalBusProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.connectionServiceProvider = connectionServiceProvider;
    this.messageDataSourceProvider = messageDataSourceProvider;
    this.imageHelperProvider = imageHelperProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ChatsFragmentViewModel get() {
    // Arguments are evaluated left to right, so the settings use case is obtained first and the
    // application last. If any provider throws, no view model is created.
    return newInstance(getAllSettingsUseCaseProvider.get(), globalBusProvider.get(), localDataSourceProvider.get(), connectionServiceProvider.get(), messageDataSourceProvider.get(), imageHelperProvider.get(), applicationProvider.get());
  }

  public static ChatsFragmentViewModel_Factory create(
      Provider<GetAllSettingsUseCase> getAllSettingsUseCaseProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<LocalDataSource> localDataSourceProvider,
      Provider<ConnectionService> connectionServiceProvider,
      Provider<MessageDataSource> messageDataSourceProvider,
      Provider<CompositeImageHelper> imageHelperProvider,
      Provider<Application> applicationProvider) {
    return new ChatsFragmentViewModel_Factory(getAllSettingsUseCaseProvider, globalBusProvider, localDataSourceProvider, connectionServiceProvider, messageDataSourceProvider, imageHelperProvider, applicationProvider);
  }

  /**
   * Takes already resolved dependencies, so callers can build the view model without providers. It
   * adds no checks, so any null passed in reaches the constructor unchanged.
   */
  public static ChatsFragmentViewModel newInstance(GetAllSettingsUseCase getAllSettingsUseCase,
      RxBus<Object> globalBus, LocalDataSource localDataSource,
      ConnectionService connectionService, MessageDataSource messageDataSource,
      CompositeImageHelper imageHelper, Application application) {
    return new ChatsFragmentViewModel(getAllSettingsUseCase, globalBus, localDataSource, connectionService, messageDataSource, imageHelper, application);
  }
}
