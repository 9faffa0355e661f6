/*
 * Builds ChatInfoPresenterTest instances for the dependency graph from eight providers: chat
 * updates, local and message data sources, a global bus, a connection service, an image helper,
 * saved state and the application. create() wires the providers once. Each get() then resolves
 * every provider in newInstance's parameter order and hands the values to newInstance, which calls
 * the ChatInfoPresenterTest constructor. Because the class implements
 * Factory<ChatInfoPresenterTest>, the graph can use it wherever that type must be produced from
 * these dependencies.
 */
package ru.brivavia.chat.chats.info;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.chat.chats.single.ChatUpdateManager;
import ru.brivavia.chat.network.ConnectionService;
import ru.brivavia.domain.auth.LocalDataSource;
import ru.brivavia.domain.messenger.MessageDataSource;
import ru.brivavia.utils.RxBus;
import ru.brivavia.utils.helpers.CompositeImageHelper;

public final class ChatInfoViewModel_Factory implements Factory<ChatInfoPresenterTest> {
  private final Provider<ChatUpdateManager> chatUpdateManagerProvider;

  private final Provider<LocalDataSource> localDataSourceProvider;

  private final Provider<MessageDataSource> messageDataSourceProvider;

  private final Provider<RxBus<Object>> globalBusProvider;

  private final Provider<ConnectionService> connectionServiceProvider;

  private final Provider<CompositeImageHelper> compositeImageHelperProvider;

  /**
   * The factory holds only the provider and never a SavedStateHandle itself. Each get() therefore
   * uses whatever handle the provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public ChatInfoViewModel_Factory(Provider<ChatUpdateManager> chatUpdateManagerProvider,
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<MessageDataSource> messageDataSourceProvider,
      Provider<RxBus<Object>> globalBusProvider,
      Provider<ConnectionService> connectionServiceProvider,
      Provider<CompositeImageHelper> compositeImageHelperProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.chatUpdateManagerProvider = chatUpdateManagerProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.messageDataSourceProvider = messageDataSourceProvider;
    this.globalBusProvider = globalBusProvider;
    this.connectionServiceProvider = connectionServiceProvider;
    this.compositeImageHelperProvider = compositeImageHelperProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  /**
   * All eight provider get() calls run left to right, as Java evaluates arguments, before the
   * constructor. If any provider throws, creation stops and nothing is built.
   */
  @Override
  public ChatInfoPresenterTest get() {
    return newInstance(chatUpdateManagerProvider.get(), localDataSourceProvider.get(), messageDataSourceProvider.get(), globalBusProvider.get(), connectionServiceProvider.get(), compositeImageHelperProvider.get(), savedStateHandleProvider.get(), applicationProvider.get());
  }

  /**
   * Stores the providers unchanged and returns a new factory on each call. No provider is resolved
   * here, so dependencies are only created once get() runs.
   */
  public static ChatInfoViewModel_Factory create(
      Provider<ChatUpdateManager> chatUpdateManagerProvider,
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<MessageDataSource> messageDataSourceProvider,
      Provider<RxBus<Object>> globalBusProvider,
      Provider<ConnectionService> connectionServiceProvider,
      Provider<CompositeImageHelper> compositeImageHelperProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new ChatInfoViewModel_Factory(chatUpdateManagerProvider, localDataSourceProvider, messageDataSourceProvider, globalBusProvider, connectionServiceProvider, compositeImageHelperProvider, savedStateHandleProvider, applicationProvider);
  }

  /**
   * Static, so callers that already hold concrete dependencies can build an instance without any
   * providers.
   */
  public static ChatInfoPresenterTest newInstance(ChatUpdateManager chatUpdateManager,
      LocalDataSource localDataSource, MessageDataSource messageDataSource,
      RxBus<Object> globalBus, ConnectionService connectionService,
      CompositeImageHelper compositeImageHelper, SavedStateHandle savedStateHandle,
      Application application) {
    return new ChatInfoPresenterTest(localDataSource, application);
  }
}
