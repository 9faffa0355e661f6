/*
 * Publishes GetMessengerPackage to Dagger as a SingleUseCase<String, Void>. get() resolves the
 * concrete use case through usecaseProvider and passes it to
 * ApplicationModule.provideGetMessengerPackage. The value returned is what consumers of that
 * generic type receive.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.base.SingleUseCase;
import ru.brivavia.domain.messenger.GetMessengerPackage;

public final class ApplicationModule_ProvideGetMessengerPackageFactory implements Factory<SingleUseCase<String, Void>> {
  private final Provider<GetMessengerPackage> usecaseProvider;

  public ApplicationModule_ProvideGetMessengerPackageFactory(
      Provider<GetMessengerPackage> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public SingleUseCase<String, Void> get() {
    return provideGetMessengerPackage(usecaseProvider.get());
  }

  public static ApplicationModule_ProvideGetMessengerPackageFactory create(
      Provider<GetMessengerPackage> usecaseProvider) {
    return new ApplicationModule_ProvideGetMessengerPackageFactory(usecaseProvider);
  }

  public static SingleUseCase<String, Void> provideGetMessengerPackage(
      GetMessengerPackage usecase) {
    // checkNotNullFromProvides rejects a null module result with a NullPointerException. Being
    // static, this method also serves callers that already hold a GetMessengerPackage.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideGetMessengerPackage(usecase));
  }
}
