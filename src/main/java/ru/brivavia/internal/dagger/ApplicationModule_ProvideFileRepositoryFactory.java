/*
 * Binds the FileDataSource interface to FileRepository for Dagger. The resolved repository is
 * passed through ApplicationModule.provideFileRepository. Although the method name mentions the
 * repository, the produced type is FileDataSource, so this factory serves injection sites that
 * request FileDataSource.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.data.device.file.FileRepository;
import ru.brivavia.domain.device.FileDataSource;

public final class ApplicationModule_ProvideFileRepositoryFactory implements Factory<FileDataSource> {
  private final Provider<FileRepository> repositoryProvider;

  public ApplicationModule_ProvideFileRepositoryFactory(
      Provider<FileRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FileDataSource get() {
    return provideFileRepository(repositoryProvider.get());
  }

  public static ApplicationModule_ProvideFileRepositoryFactory create(
      Provider<FileRepository> repositoryProvider) {
    return new ApplicationModule_ProvideFileRepositoryFactory(repositoryProvider);
  }

  public static FileDataSource provideFileRepository(FileRepository repository) {
    // Null-checks the module result, so a null return throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideFileRepository(repository));
  }
}
