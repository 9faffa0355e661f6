/*
 * Builds DeeplinksViewModel objects from seven values, each with its own provider: a Context, two
 * separate NetworkSettings providers, a DownloadFile, an AliasNetworkDataSource, a
 * DeeplinkDataSource and an Application. create() stores the providers, get() reads all seven on
 * each call and passes them on, and newInstance() builds the view model in the constructor's
 * parameter order.
 */
package ru.brivavia.deeplinks;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.data.network.NetworkSettings;
import ru.brivavia.domain.aliases.AliasNetworkDataSource;
import ru.brivavia.domain.deeplinks.DeeplinkDataSource;
import ru.brivavia.domain.files.DownloadFile;

public final class DeeplinksViewModel_Factory implements Factory<DeeplinksViewModel> {
  private final Provider<Context> contextProvider;

  /**
   * One of two NetworkSettings providers. It fills the second constructor argument, while
   * networkSettingsProvider fills the sixth.
   */
  private final Provider<NetworkSettings> settingsProvider;

  private final Provider<DownloadFile> downloadFileProvider;

  private final Provider<AliasNetworkDataSource> aliasNetworkDataSourceProvider;

  private final Provider<DeeplinkDataSource> deeplinkDataSourceProvider;

  /**
   * Has the same type as settingsProvider, so swapping the two here, in create() or in
   * newInstance() would still compile but would feed each value into the other constructor slot.
   */
  private final Provider<NetworkSettings> networkSettingsProvider;

  private final Provider<Application> applicationProvider;

  public DeeplinksViewModel_Factory(Provider<Context> contextProvider,
      Provider<NetworkSettings> settingsProvider, Provider<DownloadFile> downloadFileProvider,
      Provider<AliasNetworkDataSource> aliasNetworkDataSourceProvider,
      Provider<DeeplinkDataSource> deeplinkDataSourceProvider,
      Provider<NetworkSettings> networkSettingsProvider,
      Provider<Application> applicationProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.downloadFileProvider = downloadFileProvider;
    this.aliasNetworkDataSourceProvider = aliasNetworkDataSourceProvider;
    this.deeplinkDataSourceProvider = deeplinkDataSourceProvider;
    this.networkSettingsProvider = networkSettingsProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DeeplinksViewModel get() {
    // Each call reads every provider once, in parameter order from context to application, and
    // builds a new view model. The two NetworkSettings values come from separate providers, so
    // they are the same object only if those providers return it.
    return newInstance(contextProvider.get(), settingsProvider.get(), downloadFileProvider.get(), aliasNetworkDataSourceProvider.get(), deeplinkDataSourceProvider.get(), networkSettingsProvider.get(), applicationProvider.get());
  }

  public static DeeplinksViewModel_Factory create(Provider<Context> contextProvider,
      Provider<NetworkSettings> settingsProvider, Provider<DownloadFile> downloadFileProvider,
      Provider<AliasNetworkDataSource> aliasNetworkDataSourceProvider,
      Provider<DeeplinkDataSource> deeplinkDataSourceProvider,
      Provider<NetworkSettings> networkSettingsProvider,
      Provider<Application> applicationProvider) {
    return new DeeplinksViewModel_Factory(contextProvider, settingsProvider, downloadFileProvider, aliasNetworkDataSourceProvider, deeplinkDataSourceProvider, networkSettingsProvider, applicationProvider);
  }

  public static DeeplinksViewModel newInstance(Context context, NetworkSettings settings,
      DownloadFile downloadFile, AliasNetworkDataSource aliasNetworkDataSource,
      DeeplinkDataSource deeplinkDataSource, NetworkSettings networkSettings,
      Application application) {
    // Argument order is the only thing that ties settings and networkSettings to their constructor
    // parameters, since both have type NetworkSettings.
    return new DeeplinksViewModel(context, settings, downloadFile, aliasNetworkDataSource, deeplinkDataSource, networkSettings, application);
  }
}
