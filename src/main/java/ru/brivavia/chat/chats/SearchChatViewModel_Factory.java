/*
 * Builds a SearchChatViewModel from fifteen injected dependencies. The constructor and create()
 * only store the fifteen providers and resolve nothing; the dependencies are fetched only when
 * get() runs. get() pulls one value from each provider and passes them, in a fixed positional
 * order, to newInstance(), the one place here that calls the view-model constructor. Code that
 * already holds resolved dependencies can skip the providers and call newInstance() directly.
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
 * Once built, the factory holds only final provider references and no view model, so each get()
 * call is independent of earlier ones.
 */
public final class SearchChatViewModel_Factory implements Factory<SearchChatViewModel> {
  /**
   * Each provider field is assigned once in the constructor and read only in get(). The fifteen
   * fields map one to one, in the same order, onto the parameters of newInstance().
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
   * Copies the references without checking them or calling any provider. A null provider is
   * therefore not caught here; it raises a NullPointerException on the first get(), when its get()
   * is invoked.
   */
  public SearchChatViewModel_Factory(Provider<ChatUpdateManager> chatUpdateManagerProvider,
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
   * Each call builds a new SearchChatViewModel, even if the providers hand back objects they have
   * returned before.
   */
  @Override
  public SearchChatViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried once each, in field
    // order, from chatUpdateManager through application. If one of them throws, the later
    // providers are not queried and no view model is created.
    return newInstance(chatUpdateManagerProvider.get(), messageDataSourceProvider.get(), filesNetworkRepositoryProvider.get(), downloadFileProvider.get(), connectionServiceProvider.get(), localDataSourceProvider.get(), networkSettingsProvider.get(), photoDataSourceProvider.get(), videoDataSourceProvider.get(), fileDataSourceProvider.get(), compositeImageHelperProvider.get(), globalBusProvider.get(), savedStateHandleProvider.get(), gsonProvider.get(), applicationProvider.get());
  }

  /**
   * Returns a new factory that wraps the same fifteen providers in the same order. Like the
   * constructor, it resolves nothing, so it can be called before any dependency can be produced.
   */
  public static SearchChatViewModel_Factory create(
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
    return new SearchChatViewModel_Factory(chatUpdateManagerProvider, messageDataSourceProvider, filesNetworkRepositoryProvider, downloadFileProvider, connectionServiceProvider, localDataSourceProvider, networkSettingsProvider, photoDataSourceProvider, videoDataSourceProvider, fileDataSourceProvider, compositeImageHelperProvider, globalBusProvider, savedStateHandleProvider, gsonProvider, applicationProvider);
  }

  /**
   * Builds the view model straight from values that are already resolved, with no provider
   * involved. get() delegates here, so a change to the SearchChatViewModel constructor signature
   * must also be made in this parameter list, in the argument list inside get(), and in the
   * provider fields and the constructor.
   */
  public static SearchChatViewModel newInstance(ChatUpdateManager chatUpdateManager,
      MessageDataSource messageDataSource, FilesNetworkRepository filesNetworkRepository,
      DownloadFile downloadFile, ConnectionService connectionService,
      LocalDataSource localDataSource, NetworkSettings networkSettings,
      PhotoDataSource photoDataSource, VideoDataSource videoDataSource,
      FileDataSource fileDataSource, CompositeImageHelper compositeImageHelper,
      RxBus<Object> globalBus, SavedStateHandle savedStateHandle, Gson gson,
      Application application) {
    // Arguments are passed through exactly as received, and each call returns a fresh instance.
    return new SearchChatViewModel(chatUpdateManager, messageDataSource, filesNetworkRepository, downloadFile, connectionService, localDataSource, networkSettings, photoDataSource, videoDataSource, fileDataSource, compositeImageHelper, globalBus, savedStateHandle, gson, application);
  }
}
