/*
 * Builds EditGroupChatViewModel instances for Dagger's Factory interface from six Providers that
 * are fixed when the factory is constructed. Each get() asks every provider for one value, in the
 * order photo, local, message, bus, saved state and application. It hands those values to the
 * static newInstance, which calls the view model's constructor with the same argument order. The
 * static create wraps the same six providers in a new factory. newInstance also lets code that
 * already holds the dependencies build a view model without any provider.
 */
package ru.brivavia.chat.edit;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.brivavia.domain.auth.LocalDataSource;
import ru.brivavia.domain.device.PhotoDataSource;
import ru.brivavia.domain.messenger.MessageDataSource;
import ru.brivavia.utils.RxBus;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EditGroupChatViewModel_Factory implements Factory<EditGroupChatViewModel> {
  // The six provider fields are assigned once in the constructor and never reassigned, so a given
  // factory always draws from the same sources.
  private final Provider<PhotoDataSource> photoDataSourceProvider;

  private final Provider<LocalDataSource> localDataSourceProvider;

  private final Provider<MessageDataSource> messageDataSourceProvider;

  private final Provider<RxBus<Object>> globalBusProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public EditGroupChatViewModel_Factory(Provider<PhotoDataSource> photoDataSourceProvider,
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<MessageDataSource> messageDataSourceProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.photoDataSourceProvider = photoDataSourceProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.messageDataSourceProvider = messageDataSourceProvider;
    this.globalBusProvider = globalBusProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  // Each call resolves all six providers anew and constructs a fresh view model; any sharing of
  // dependencies between view models comes only from what the providers return. Java evaluates the
  // arguments left to right, so the photo provider is queried first and the application provider
  // last.
  @Override
  public EditGroupChatViewModel get() {
    return newInstance(photoDataSourceProvider.get(), localDataSourceProvider.get(), messageDataSourceProvider.get(), globalBusProvider.get(), savedStateHandleProvider.get(), applicationProvider.get());
  }

  // Static equivalent of the constructor, taking the providers in the same order.
  public static EditGroupChatViewModel_Factory create(
      Provider<PhotoDataSource> photoDataSourceProvider,
      Provider<LocalDataSource> localDataSourceProvider,
      Provider<MessageDataSource> messageDataSourceProvider,
      Provider<RxBus<Object>> globalBusProvider, Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new EditGroupChatViewModel_Factory(photoDataSourceProvider, localDataSourceProvider, messageDataSourceProvider, globalBusProvider, savedStateHandleProvider, applicationProvider);
  }

  // The argument order here is exactly the order passed to the EditGroupChatViewModel constructor;
  // no provider is involved.
  public static EditGroupChatViewModel newInstance(PhotoDataSource photoDataSource,
      LocalDataSource localDataSource, MessageDataSource messageDataSource,
      RxBus<Object> globalBus, SavedStateHandle savedStateHandle, Application application) {
    return new EditGroupChatViewModel(photoDataSource, localDataSource, messageDataSource, globalBus, savedStateHandle, application);
  }
}
