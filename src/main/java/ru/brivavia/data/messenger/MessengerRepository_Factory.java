/*
 * Creates MessengerRepository objects from a Context, a Gson instance and a NetworkSettings, each
 * taken from its own provider. create() stores the three providers, get() reads each provider once
 * per call and hands the values to newInstance(), and newInstance() constructs the repository
 * directly.
 */
package ru.brivavia.data.messenger;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.data.network.NetworkSettings;

public final class MessengerRepository_Factory implements Factory<MessengerRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<NetworkSettings> networkSettingsProvider;

  public MessengerRepository_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<NetworkSettings> networkSettingsProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.networkSettingsProvider = networkSettingsProvider;
  }

  @Override
  public MessengerRepository get() {
    // The values must stay in the order Context, Gson, NetworkSettings to match newInstance(). The
    // providers are read in that same order, so any provider that does work on get() runs in that
    // sequence.
    return newInstance(contextProvider.get(), gsonProvider.get(), networkSettingsProvider.get());
  }

  public static MessengerRepository_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<NetworkSettings> networkSettingsProvider) {
    return new MessengerRepository_Factory(contextProvider, gsonProvider, networkSettingsProvider);
  }

  public static MessengerRepository newInstance(Context context, Gson gson,
      NetworkSettings networkSettings) {
    return new MessengerRepository(context, gson, networkSettings);
  }
}
