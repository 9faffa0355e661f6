/*
 * Builds a SingleChatViewModel from fifteen injected dependencies. Creating the factory, either
 * through its constructor or through create(), only stores providers; each call to get() resolves
 * every provider once and forwards the results by position to newInstance(). newInstance() is the
 * single call site of the view-model constructor, and it can also be used without providers when
 * the dependencies are already in hand.
 */
package ru.brivavia.chat.chats;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.chat.chats.single.ChatUpdateManager;
import ru.brivavia.chat.network.ConnectionService;
import ru.brivavia.data.network.NetworkSettings;
import ru.brivavia.domain.auth.LocalDataSource;
import ru.brivavia.domain.device.FileDataSource;
import ru.brivavia.domain.device.PhotoDataSource;
import ru.brivavia.domain.device.VideoDataSource;
import ru.brivavia.domain.files.DownloadFile;
import ru.brivavia.domain.files.FilesNetworkRepository;
import ru.brivavia.domain.messenger.MessageDataSource;
import ru.brivavia.utils.RxBus;
import ru.brivavia.utils.helpers.CompositeImageHelper;

/**
 * The factory keeps no view model and no mutable state beyond its final provider fields, so
 * repeated get() calls do not affect each other.
 */
public final class SingleChatViewModel_Factory implements Factory<SingleChatViewModel> {
  /**
   * The provider fields are written only in the constructor and read only in get(). Their order
   * matches the newInstance() parameter list one for one.
   */
  private final Provider<ChatUpdateManager> chatUpdateManagerProvider;

  private final Provider<MessageDataSource> messageDataSourceProvider;

  private final Provider<FilesNetworkRepository> filesNetworkRepositoryProvider;

  private final Provider<DownloadFile> downloadFileProvider;

  private final Provider<ConnectionService> connectionServiceProvider;

  private final Provider<LocalDataSource> localDataSourceProvider;

  private final Provider<NetworkSettings> networkSettingsProvider;

  private final Provider<PhotoDataSource> photoDataSourceProvider;

  private final Provider<VideoDataSource> videoDataSourceProvider;

  private final Provider<FileDataSource> fileDataSourceProvider;

  private final Provider<CompositeImageHelper> compositeImageHelperProvider;

  private final Provider<RxBus<Object>> globalBusProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Application> applicationProvider;

  /**
   * Only stores the references; no provider is called and none is checked here. A null provider
   * shows up later, as a NullPointerException inside get().
   */
  public SingleChatViewModel_Factory(Provider<ChatUpdateManager> chatUpdateManagerProvider,
      Provider<MessageDataSource> messageDataSourceProvider,
      Provider<FilesNetworkRepository> filesNetworkRepositoryProvider,
      Provider<DownloadFile> downloadFileProvider,
      Provider<ConnectionService> connectionServiceProvider,
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<NetworkSettings> networkSettingsProvider,
      Provider<PhotoDataSource> photoDataSourceProvider,
      Provider<VideoDataSource> videoDataSourceProvider,
      Provider<FileDataSource> fileDataSourceProvider,
      Provider<CompositeImageHelper> compositeImageHelperProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Gson> gsonProvider, Provider<Application> applicationProvider) {
    this.chatUpdateManagerProvider = chatUpdateManagerProvider;
    this.messageDataSourceProvider = messageDataSourceProvider;
    this.filesNetworkRepositoryProvider = filesNetworkRepositoryProvider;
    this.downloadFileProvider = downloadFileProvider;
    this.connectionServiceProvider = connectionServiceProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.networkSettingsProvider = networkSettingsProvider;
    this.photoDataSourceProvider = photoDataSourceProvider;
    this.videoDataSourceProvider = videoDataSourceProvider;
    this.fileDataSourceProvider = fileDataSourceProvider;
    this.compositeImageHelperProvider = compositeImageHelperProvider;
    this.globalBusProvider = globalBusProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.gsonProvider = gsonProvider;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Returns a new SingleChatViewModel on every call, whether or not the providers reuse the
   * objects they return.
   */
  @Override
  public SingleChatViewModel get() {
    // Arguments are evaluated left to right, so each provider is queried exactly once per call,
    // from chatUpdateManager to application. An exception from any provider stops the remaining
    // lookups, and no view model is built.
    return newInstance(chatUpdateManagerProvider.get(), messageDataSourceProvider.get(), filesNetworkRepositoryProvider.get(), downloadFileProvider.get(), connectionServiceProvider.get(), localDataSourceProvider.get(), networkSettingsProvider.get(), photoDataSourceProvider.get(), videoDataSourceProvider.get(), fileDataSourceProvider.get(), compositeImageHelperProvider.get(), globalBusProvider.get(), savedStateHandleProvider.get(), gsonProvider.get(), applicationProvider.get());
  }

  /**
   * Wraps the given providers, unchanged and in the same order, in a new factory. Nothing is
   * resolved at this point, so the call does not depend on any dependency being producible yet.
   */
  public static SingleChatViewModel_Factory create(
      Provider<ChatUpdateManager> chatUpdateManagerProvider,
      Provider<MessageDataSource> messageDataSourceProvider,
      Provider<FilesNetworkRepository> filesNetworkRepositoryProvider,
      Provider<DownloadFile> downloadFileProvider,
      Provider<ConnectionService> connectionServiceProvider,
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<NetworkSettings> networkSettingsProvider,
      Provider<PhotoDataSource> photoDataSourceProvider,
      Provider<VideoDataSource> videoDataSourceProvider,
      Provider<FileDataSource> fileDataSourceProvider,
      Provider<CompositeImageHelper> compositeImageHelperProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Gson> gsonProvider, Provider<Application> applicationProvider) {
    return new SingleChatViewModel_Factory(chatUpdateManagerProvider, messageDataSourceProvider, filesNetworkRepositoryProvider, downloadFileProvider, connectionServiceProvider, localDataSourceProvider, networkSettingsProvider, photoDataSourceProvider, videoDataSourceProvider, fileDataSourceProvider, compositeImageHelperProvider, globalBusProvider, savedStateHandleProvider, gsonProvider, applicationProvider);
  }

  /**
   * Constructs the view model directly from resolved values, bypassing the providers. Because
   * get() forwards to this method, any change to the SingleChatViewModel constructor has to be
   * carried over to these parameters, to get(), and to the fields and constructor.
   */
  public static SingleChatViewModel newInstance(ChatUpdateManager chatUpdateManager,
      MessageDataSource messageDataSource, FilesNetworkRepository filesNetworkRepository,
      DownloadFile downloadFile, ConnectionService connectionService,
      LocalDataSource localDataSource, NetworkSettings networkSettings,
      PhotoDataSource photoDataSource, VideoDataSource videoDataSource,
      FileDataSource fileDataSource, CompositeImageHelper compositeImageHelper,
      RxBus<Object> globalBus, SavedStateHandle savedStateHandle, Gson gson,
      Application application) {
    // The values reach the view model exactly as they were passed in, and each call creates a
    // separate instance.
    return new SingleChatViewModel(chatUpdateManager, messageDataSource, filesNetworkRepository, downloadFile, connectionService, localDataSource, networkSettings, photoDataSource, videoDataSource, fileDataSource, compositeImageHelper, globalBus, savedStateHandle, gson, application);
  }
}
