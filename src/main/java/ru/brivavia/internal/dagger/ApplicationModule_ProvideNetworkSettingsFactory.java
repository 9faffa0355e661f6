/*
 * Builds NetworkSettings from an Android Context through
 * ApplicationModule.INSTANCE.provideNetworkSettings. get() fetches the Context from its provider
 * on each call, and the static method can be used directly when a Context is already at hand.
 */
package ru.brivavia.internal.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.data.network.NetworkSettings;

public final class ApplicationModule_ProvideNetworkSettingsFactory implements Factory<NetworkSettings> {
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideNetworkSettingsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkSettings get() {
    return provideNetworkSettings(contextProvider.get());
  }

  public static ApplicationModule_ProvideNetworkSettingsFactory create(
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideNetworkSettingsFactory(contextProvider);
  }

  public static NetworkSettings provideNetworkSettings(Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // never receive a null NetworkSettings.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideNetworkSettings(context));
  }
}
