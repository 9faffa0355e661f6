/*
 * Exposes GetAllSettingsUseCase to Dagger under the generic type SingleUseCase<AllSettings, Void>,
 * so consumers can depend on that abstraction. get() resolves the concrete use case from its
 * provider. It then routes the use case through ApplicationModule.provideAllSettingsUseCase and
 * null-checks what the module returns.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.base.SingleUseCase;
import ru.brivavia.domain.settings.push.AllSettings;
import ru.brivavia.domain.settings.push.GetAllSettingsUseCase;

public final class ApplicationModule_ProvideAllSettingsUseCaseFactory implements Factory<SingleUseCase<AllSettings, Void>> {
  private final Provider<GetAllSettingsUseCase> allSettingsUseCaseProvider;

  public ApplicationModule_ProvideAllSettingsUseCaseFactory(
      Provider<GetAllSettingsUseCase> allSettingsUseCaseProvider) {
    this.allSettingsUseCaseProvider = allSettingsUseCaseProvider;
  }

  @Override
  public SingleUseCase<AllSettings, Void> get() {
    return provideAllSettingsUseCase(allSettingsUseCaseProvider.get());
  }

  public static ApplicationModule_ProvideAllSettingsUseCaseFactory create(
      Provider<GetAllSettingsUseCase> allSettingsUseCaseProvider) {
    return new ApplicationModule_ProvideAllSettingsUseCaseFactory(allSettingsUseCaseProvider);
  }

  public static SingleUseCase<AllSettings, Void> provideAllSettingsUseCase(
      GetAllSettingsUseCase allSettingsUseCase) {
    // A null from the module method raises a NullPointerException here rather than reaching
    // anything that injects the SingleUseCase binding. Being static, this path also works for a
    // caller that already holds a GetAllSettingsUseCase.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideAllSettingsUseCase(allSettingsUseCase));
  }
}
