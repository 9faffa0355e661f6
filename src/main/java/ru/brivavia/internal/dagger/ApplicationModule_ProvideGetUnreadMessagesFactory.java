/*
 * Exposes GetUnreadMessages to Dagger as a SingleUseCase<List<Long>, Void>. get() resolves the
 * concrete use case from usecaseProvider and hands it to
 * ApplicationModule.provideGetUnreadMessages. The result is returned under the generic type.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import ru.brivavia.domain.base.SingleUseCase;
import ru.brivavia.domain.messenger.GetUnreadMessages;

public final class ApplicationModule_ProvideGetUnreadMessagesFactory implements Factory<SingleUseCase<List<Long>, Void>> {
  private final Provider<GetUnreadMessages> usecaseProvider;

  public ApplicationModule_ProvideGetUnreadMessagesFactory(
      Provider<GetUnreadMessages> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public SingleUseCase<List<Long>, Void> get() {
    return provideGetUnreadMessages(usecaseProvider.get());
  }

  public static ApplicationModule_ProvideGetUnreadMessagesFactory create(
      Provider<GetUnreadMessages> usecaseProvider) {
    return new ApplicationModule_ProvideGetUnreadMessagesFactory(usecaseProvider);
  }

  public static SingleUseCase<List<Long>, Void> provideGetUnreadMessages(
      GetUnreadMessages usecase) {
    // checkNotNullFromProvides throws a NullPointerException on a null module result. Being
    // static, this method can also be called with a GetUnreadMessages already in hand.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideGetUnreadMessages(usecase));
  }
}
