/*
 * Binds FilesNetworkRepository to FilesNetworkRepositoryImpl for Dagger. The implementation comes
 * from settingsRepositoryProvider, a Provider<FilesNetworkRepositoryImpl>. get() resolves it and
 * passes it to ApplicationModule.provideFilesNetworkRepository on the shared module instance.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.data.files.FilesNetworkRepositoryImpl;
import ru.brivavia.domain.files.FilesNetworkRepository;

public final class ApplicationModule_ProvideFilesNetworkRepositoryFactory implements Factory<FilesNetworkRepository> {
  /**
   * Read only inside get(), so the implementation is not resolved until a FilesNetworkRepository
   * is first requested from this factory.
   */
  private final Provider<FilesNetworkRepositoryImpl> settingsRepositoryProvider;

  public ApplicationModule_ProvideFilesNetworkRepositoryFactory(
      Provider<FilesNetworkRepositoryImpl> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public FilesNetworkRepository get() {
    return provideFilesNetworkRepository(settingsRepositoryProvider.get());
  }

  public static ApplicationModule_ProvideFilesNetworkRepositoryFactory create(
      Provider<FilesNetworkRepositoryImpl> settingsRepositoryProvider) {
    return new ApplicationModule_ProvideFilesNetworkRepositoryFactory(settingsRepositoryProvider);
  }

  public static FilesNetworkRepository provideFilesNetworkRepository(
      FilesNetworkRepositoryImpl filesNetworkRepositoryImpl) {
    // A null from the module method throws a NullPointerException. Otherwise that module's
    // returned object, not necessarily the argument itself, is what injection sites receive.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideFilesNetworkRepository(filesNetworkRepositoryImpl));
  }
}
