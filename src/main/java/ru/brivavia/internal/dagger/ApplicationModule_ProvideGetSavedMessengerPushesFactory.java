/*
 * Exposes GetSavedMessengerPushes to Dagger as a SingleUseCase<SavedPushes, Void>. get() resolves
 * the concrete use case from usecaseProvider on every call. It then routes the use case through
 * ApplicationModule.provideGetSavedMessengerPushes, so consumers depend only on the SingleUseCase
 * type and SavedPushes.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.base.SingleUseCase;
import ru.brivavia.domain.messenger.GetSavedMessengerPushes;
import ru.brivavia.domain.messenger.SavedPushes;

public final class ApplicationModule_ProvideGetSavedMessengerPushesFactory implements Factory<SingleUseCase<SavedPushes, Void>> {
  private final Provider<GetSavedMessengerPushes> usecaseProvider;

  public ApplicationModule_ProvideGetSavedMessengerPushesFactory(
      Provider<GetSavedMessengerPushes> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public SingleUseCase<SavedPushes, Void> get() {
    return provideGetSavedMessengerPushes(usecaseProvider.get());
  }

  public static ApplicationModule_ProvideGetSavedMessengerPushesFactory create(
      Provider<GetSavedMessengerPushes> usecaseProvider) {
    return new ApplicationModule_ProvideGetSavedMessengerPushesFactory(usecaseProvider);
  }

  public static SingleUseCase<SavedPushes, Void> provideGetSavedMessengerPushes(
      GetSavedMessengerPushes usecase) {
    // A null returned by the module method fails here with a NullPointerException rather than
    // being injected. Any non-null value is returned as the module produced it.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideGetSavedMessengerPushes(usecase));
  }
}
