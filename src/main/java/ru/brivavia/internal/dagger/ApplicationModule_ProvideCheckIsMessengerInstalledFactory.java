/*
 * Publishes CheckIsMessengerInstalled to Dagger as a SingleUseCase<Boolean, Void>. get() resolves
 * the concrete use case through usecaseProvider, and
 * ApplicationModule.provideCheckIsMessengerInstalled returns the object bound to the interface
 * type. Resolution happens again on every get() call.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.base.SingleUseCase;
import ru.brivavia.domain.messenger.CheckIsMessengerInstalled;

public final class ApplicationModule_ProvideCheckIsMessengerInstalledFactory implements Factory<SingleUseCase<Boolean, Void>> {
  private final Provider<CheckIsMessengerInstalled> usecaseProvider;

  public ApplicationModule_ProvideCheckIsMessengerInstalledFactory(
      Provider<CheckIsMessengerInstalled> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public SingleUseCase<Boolean, Void> get() {
    return provideCheckIsMessengerInstalled(usecaseProvider.get());
  }

  public static ApplicationModule_ProvideCheckIsMessengerInstalledFactory create(
      Provider<CheckIsMessengerInstalled> usecaseProvider) {
    return new ApplicationModule_ProvideCheckIsMessengerInstalledFactory(usecaseProvider);
  }

  public static SingleUseCase<Boolean, Void> provideCheckIsMessengerInstalled(
      CheckIsMessengerInstalled usecase) {
    // checkNotNullFromProvides turns a null module result into a NullPointerException, so
    // consumers of SingleUseCase<Boolean, Void> never receive null from this path.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideCheckIsMessengerInstalled(usecase));
  }
}
