/*
 * Assembles a MainViewModel from seventeen dependencies: notification and messenger use cases,
 * feed saving, a GooglePlayController, NetworkSettings, a LocalDataSource, a ConnectionService, a
 * global RxBus and the Application. The factory keeps one Provider per dependency. get() resolves
 * all of them and passes the values to newInstance, which calls the MainViewModel constructor.
 * create() and the public constructor do the same wiring. newInstance lets code that already holds
 * the dependencies build a view model without providers. Parameter order has to stay identical
 * across the constructor, create, get, newInstance and the MainViewModel constructor.
 */
package ru.brivavia.main;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.chat.network.ConnectionService;
import ru.brivavia.data.network.NetworkSettings;
import ru.brivavia.domain.auth.LocalDataSource;
import ru.brivavia.domain.feed.SaveLastChosenFeed;
import ru.brivavia.domain.messenger.CheckIsMessengerInstalled;
import ru.brivavia.domain.messenger.GetMessengerPackage;
import ru.brivavia.domain.messenger.GetSavedMessengerPushes;
import ru.brivavia.domain.messenger.GetUnreadMessages;
import ru.brivavia.domain.messenger.ObserveUnreadMessengerNotificationsCount;
import ru.brivavia.domain.messenger.SaveMessengerPushes;
import ru.brivavia.domain.notifications.FetchNotifications;
import ru.brivavia.domain.notifications.GetUnreadNotificationsCount;
import ru.brivavia.domain.notifications.ObserveUnreadNotificationsCount;
import ru.brivavia.domain.notifications.ReadAllNotification;
import ru.brivavia.main.popups.GooglePlayController;
import ru.brivavia.utils.RxBus;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * Each Provider field stays unresolved until get(). The factory holds no dependency instances
   * itself, so building it asks no provider for a value.
   */
  private final Provider<GetUnreadNotificationsCount> getUnreadNotificationsCountProvider;

  private final Provider<ObserveUnreadNotificationsCount> observeUnreadNotificationsCountProvider;

  private final Provider<ReadAllNotification> readAllNotificationProvider;

  private final Provider<FetchNotifications> fetchNotificationsProvider;

  private final Provider<CheckIsMessengerInstalled> checkIsMessengerInstalledProvider;

  private final Provider<GetSavedMessengerPushes> getSavedMessengerPushesProvider;

  private final Provider<GetMessengerPackage> getMessengerPackageProvider;

  /**
   * SaveMessengerPushes is taken as the concrete class, not through the
   * CompletableUseCase<SaveMessengerPushes.Params> type that ApplicationModule provides.
   */
  private final Provider<SaveMessengerPushes> saveMessengerPushesProvider;

  private final Provider<ObserveUnreadMessengerNotificationsCount> observeUnreadMessengerNotificationsCountProvider;

  private final Provider<SaveLastChosenFeed> saveLastChosenFeedProvider;

  private final Provider<GooglePlayController> googlePlayControllerProvider;

  /**
   * Same NetworkSettings type that ApplicationModule.provideNetworkSettings builds from a Context.
   */
  private final Provider<NetworkSettings> networkSettingsProvider;

  private final Provider<GetUnreadMessages> getUnreadMessagesProvider;

  /**
   * Same LocalDataSource type that ApplicationModule.provideLocalDataSource returns, backed there
   * by LocalDataSourceImpl.
   */
  private final Provider<LocalDataSource> localDataSourceProvider;

  private final Provider<ConnectionService> connectionServiceProvider;

  /**
   * The bus is typed to Object, so the view model receives a bus that can carry events of any
   * type.
   */
  private final Provider<RxBus<Object>> globalBusProvider;

  /**
   * An Application is required here, not any Context, so the view model holds the application
   * object itself.
   */
  private final Provider<Application> applicationProvider;

  /**
   * Only stores the providers and calls get() on none of them, so dependency creation is deferred
   * until the factory's own get().
   */
  public MainViewModel_Factory(
      Provider<GetUnreadNotificationsCount> getUnreadNotificationsCountProvider,
      Provider<ObserveUnreadNotificationsCount> observeUnreadNotificationsCountProvider,
      Provider<ReadAllNotification> readAllNotificationProvider,
      Provider<FetchNotifications> fetchNotificationsProvider,
      Provider<CheckIsMessengerInstalled> checkIsMessengerInstalledProvider,
      Provider<GetSavedMessengerPushes> getSavedMessengerPushesProvider,
      Provider<GetMessengerPackage> getMessengerPackageProvider,
      Provider<SaveMessengerPushes> saveMessengerPushesProvider,
      Provider<ObserveUnreadMessengerNotificationsCount> observeUnreadMessengerNotificationsCountProvider,
      Provider<SaveLastChosenFeed> saveLastChosenFeedProvider,
      Provider<GooglePlayController> googlePlayControllerProvider,
      Provider<NetworkSettings> networkSettingsProvider,
      Provider<GetUnreadMessages> getUnreadMessagesProvider,
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<ConnectionService> connectionServiceProvider, Provider<RxBus<Object>> globalBusProvider,
      Provider<Application> applicationProvider) {
    this.getUnreadNotificationsCountProvider = getUnreadNotificationsCountProvider;
    this.observeUnreadNotificationsCountProvider = observeUnreadNotificationsCountProvider;
    this.readAllNotificationProvider = readAllNotificationProvider;
    this.fetchNotificationsProvider = fetchNotificationsProvider;
    this.checkIsMessengerInstalledProvider = checkIsMessengerInstalledProvider;
    this.getSavedMessengerPushesProvider = getSavedMessengerPushesProvider;
    this.getMessengerPackageProvider = getMessengerPackageProvider;
    this.saveMessengerPushesProvider = saveMessengerPushesProvider;
    this.observeUnreadMessengerNotificationsCountProvider = observeUnreadMessengerNotificationsCountProvider;
    this.saveLastChosenFeedProvider = saveLastChosenFeedProvider;
    this.googlePlayControllerProvider = googlePlayControllerProvider;
    this.networkSettingsProvider = networkSettingsProvider;
    this.getUnreadMessagesProvider = getUnreadMessagesProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.connectionServiceProvider = connectionServiceProvider;
    this.globalBusProvider = globalBusProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MainViewModel get() {
    // Resolves every provider on each call, in declaration order, then builds a fresh
    // MainViewModel. Nothing is cached, so two get() calls give two view models; they share
    // dependencies only where the providers are scoped. If any provider throws, no view model is
    // built.
    return newInstance(getUnreadNotificationsCountProvider.get(), observeUnreadNotificationsCountProvider.get(), readAllNotificationProvider.get(), fetchNotificationsProvider.get(), checkIsMessengerInstalledProvider.get(), getSavedMessengerPushesProvider.get(), getMessengerPackageProvider.get(), saveMessengerPushesProvider.get(), observeUnreadMessengerNotificationsCountProvider.get(), saveLastChosenFeedProvider.get(), googlePlayControllerProvider.get(), networkSettingsProvider.get(), getUnreadMessagesProvider.get(), localDataSourceProvider.get(), connectionServiceProvider.get(), globalBusProvider.get(), applicationProvider.get());
  }

  /**
   * Equivalent to the public constructor. It returns a new factory around the same providers and
   * resolves none of them.
   */
  public static MainViewModel_Factory create(
      Provider<GetUnreadNotificationsCount> getUnreadNotificationsCountProvider,
      Provider<ObserveUnreadNotificationsCount> observeUnreadNotificationsCountProvider,
      Provider<ReadAllNotification> readAllNotificationProvider,
      Provider<FetchNotifications> fetchNotificationsProvider,
      Provider<CheckIsMessengerInstalled> checkIsMessengerInstalledProvider,
      Provider<GetSavedMessengerPushes> getSavedMessengerPushesProvider,
      Provider<GetMessengerPackage> getMessengerPackageProvider,
      Provider<SaveMessengerPushes> saveMessengerPushesProvider,
      Provider<ObserveUnreadMessengerNotificationsCount> observeUnreadMessengerNotificationsCountProvider,
      Provider<SaveLastChosenFeed> saveLastChosenFeedProvider,
      Provider<GooglePlayController> googlePlayControllerProvider,
      Provider<NetworkSettings> networkSettingsProvider,
      Provider<GetUnreadMessages> getUnreadMessagesProvider,
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<ConnectionService> connectionServiceProvider, Provider<RxBus<Object>> globalBusProvider,
      Provider<Application> applicationProvider) {
    return new MainViewModel_Factory(getUnreadNotificationsCountProvider, observeUnreadNotificationsCountProvider, readAllNotificationProvider, fetchNotificationsProvider, checkIsMessengerInstalledProvider, getSavedMessengerPushesProvider, getMessengerPackageProvider, saveMessengerPushesProvider, observeUnreadMessengerNotificationsCountProvider, saveLastChosenFeedProvider, googlePlayControllerProvider, networkSettingsProvider, getUnreadMessagesProvider, localDataSourceProvider, connectionServiceProvider, globalBusProvider, applicationProvider);
  }

  /**
   * Takes already-built dependencies and forwards them unchanged to the MainViewModel constructor.
   * Unlike the module factories that use checkNotNullFromProvides, it makes no null checks, so any
   * null passed here reaches MainViewModel as is.
   */
  public static MainViewModel newInstance(GetUnreadNotificationsCount getUnreadNotificationsCount,
      ObserveUnreadNotificationsCount observeUnreadNotificationsCount,
      ReadAllNotification readAllNotification, FetchNotifications fetchNotifications,
      CheckIsMessengerInstalled checkIsMessengerInstalled,
      GetSavedMessengerPushes getSavedMessengerPushes, GetMessengerPackage getMessengerPackage,
      SaveMessengerPushes saveMessengerPushes,
      ObserveUnreadMessengerNotificationsCount observeUnreadMessengerNotificationsCount,
      SaveLastChosenFeed saveLastChosenFeed, GooglePlayController googlePlayController,
      NetworkSettings networkSettings, GetUnreadMessages getUnreadMessages,
      LocalDataSource localDataSource, ConnectionService connectionService,
      RxBus<Object> globalBus, Application application) {
    // Argument order mirrors the parameter list one to one. The MainViewModel constructor must
    // accept exactly these seventeen values in this order, or this line stops compiling.
    return new MainViewModel(getUnreadNotificationsCount, observeUnreadNotificationsCount, readAllNotification, fetchNotifications, checkIsMessengerInstalled, getSavedMessengerPushes, getMessengerPackage, saveMessengerPushes, observeUnreadMessengerNotificationsCount, saveLastChosenFeed, googlePlayController, networkSettings, getUnreadMessages, localDataSource, connectionService, globalBus, application);
  }
}
