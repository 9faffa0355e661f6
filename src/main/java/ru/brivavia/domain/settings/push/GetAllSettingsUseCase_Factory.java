/*
 * Builds GetAllSettingsUseCase for Dagger from a SettingsDataSource. Each get() pulls a data
 * source from the provider and constructs a new use case.
 */
package ru.brivavia.domain.settings.push;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAllSettingsUseCase_Factory implements Factory<GetAllSettingsUseCase> {
  private final Provider<SettingsDataSource> settingsDataSourceProvider;

  public GetAllSettingsUseCase_Factory(Provider<SettingsDataSource> settingsDataSourceProvider) {
    this.settingsDataSourceProvider = settingsDataSourceProvider;
  }

  @Override
  public GetAllSettingsUseCase get() {
    // GetAllSettingsUseCase is also the type that
    // ApplicationModule_ProvideAllSettingsUseCaseFactory expects from its provider before wrapping
    // it as a SingleUseCase.
    return newInstance(settingsDataSourceProvider.get());
  }

  public static GetAllSettingsUseCase_Factory create(
      Provider<SettingsDataSource> settingsDataSourceProvider) {
    return new GetAllSettingsUseCase_Factory(settingsDataSourceProvider);
  }

  public static GetAllSettingsUseCase newInstance(SettingsDataSource settingsDataSource) {
    return new GetAllSettingsUseCase(settingsDataSource);
  }
}
