/*
 * Supplies ConnectionServiceImpl objects through Dagger's Factory interface from four Providers:
 * network settings, the global RxBus, the local data source and a Gson instance. get() pulls one
 * value from each provider in that order and passes them to newInstance, which calls the
 * ConnectionServiceImpl constructor. create is a static equivalent of the constructor.
 */
package ru.brivavia.chat.network;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.data.network.NetworkSettings;
import ru.brivavia.domain.auth.LocalDataSource;
import ru.brivavia.utils.RxBus;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConnectionServiceImpl_Factory implements Factory<ConnectionServiceImpl> {
  private final Provider<NetworkSettings> settingsProvider;

  private final Provider<RxBus<Object>> globalBusProvider;

  private final Provider<LocalDataSource> localDataSourceProvider;

  private final Provider<Gson> gsonProvider;

  public ConnectionServiceImpl_Factory(Provider<NetworkSettings> settingsProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<LocalDataSource> localDataSourceProvider,
      Provider<Gson> gsonProvider) {
    this.settingsProvider = settingsProvider;
    this.globalBusProvider = globalBusProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.gsonProvider = gsonProvider;
  }

  // Every call requests values from all four providers and returns a new ConnectionServiceImpl;
  // whether the settings, bus or Gson object are shared depends only on what the providers hand
  // back.
  @Override
  public ConnectionServiceImpl get() {
    return newInstance(settingsProvider.get(), globalBusProvider.get(), localDataSourceProvider.get(), gsonProvider.get());
  }

  public static ConnectionServiceImpl_Factory create(Provider<NetworkSettings> settingsProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<LocalDataSource> localDataSourceProvider,
      Provider<Gson> gsonProvider) {
    return new ConnectionServiceImpl_Factory(settingsProvider, globalBusProvider, localDataSourceProvider, gsonProvider);
  }

  // Builds directly from supplied values with no provider, keeping the constructor's argument
  // order.
  public static ConnectionServiceImpl newInstance(NetworkSettings settings,
      RxBus<Object> globalBus, LocalDataSource localDataSource, Gson gson) {
    return new ConnectionServiceImpl(settings, globalBus, localDataSource, gson);
  }
}
