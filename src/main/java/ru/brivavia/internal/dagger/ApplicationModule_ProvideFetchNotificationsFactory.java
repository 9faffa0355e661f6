/*
 * Exposes FetchNotifications to Dagger as a CompletableUseCase<Void>. get() resolves the concrete
 * use case from usecaseProvider and hands it to ApplicationModule.provideFetchNotifications. The
 * returned binding is null-checked.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.base.CompletableUseCase;
import ru.brivavia.domain.notifications.FetchNotifications;

public final class ApplicationModule_ProvideFetchNotificationsFactory implements Factory<CompletableUseCase<Void>> {
  private final Provider<FetchNotifications> usecaseProvider;

  public ApplicationModule_ProvideFetchNotificationsFactory(
      Provider<FetchNotifications> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public CompletableUseCase<Void> get() {
    return provideFetchNotifications(usecaseProvider.get());
  }

  public static ApplicationModule_ProvideFetchNotificationsFactory create(
      Provider<FetchNotifications> usecaseProvider) {
    return new ApplicationModule_ProvideFetchNotificationsFactory(usecaseProvider);
  }

  public static CompletableUseCase<Void> provideFetchNotifications(FetchNotifications usecase) {
    // Being static, this path also serves a caller that already holds a FetchNotifications
    // instance and needs no provider. A null module result throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideFetchNotifications(usecase));
  }
}
