/*
 * Binds the SaveMessengerPushes use case under the wider type
 * CompletableUseCase<SaveMessengerPushes.Params>, so consumers can depend on the generic use-case
 * type. get() resolves the concrete use case from its provider and routes it through
 * ApplicationModule.INSTANCE.provideSaveMessengerPushes.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.base.CompletableUseCase;
import ru.brivavia.domain.messenger.SaveMessengerPushes;

public final class ApplicationModule_ProvideSaveMessengerPushesFactory implements Factory<CompletableUseCase<SaveMessengerPushes.Params>> {
  private final Provider<SaveMessengerPushes> usecaseProvider;

  public ApplicationModule_ProvideSaveMessengerPushesFactory(
      Provider<SaveMessengerPushes> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public CompletableUseCase<SaveMessengerPushes.Params> get() {
    return provideSaveMessengerPushes(usecaseProvider.get());
  }

  public static ApplicationModule_ProvideSaveMessengerPushesFactory create(
      Provider<SaveMessengerPushes> usecaseProvider) {
    return new ApplicationModule_ProvideSaveMessengerPushesFactory(usecaseProvider);
  }

  public static CompletableUseCase<SaveMessengerPushes.Params> provideSaveMessengerPushes(
      SaveMessengerPushes usecase) {
    // The module's return value is checked here. A null throws NullPointerException instead of
    // being injected.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideSaveMessengerPushes(usecase));
  }
}
