/*
 * Provides DownloadFile to Dagger as a CompletableUseCase parameterized by its nested
 * DownloadFile.Params type. get() resolves the concrete use case from usecaseProvider. It then
 * runs the use case through ApplicationModule.provideDownloadFile.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.brivavia.domain.base.CompletableUseCase;
import ru.brivavia.domain.files.DownloadFile;

public final class ApplicationModule_ProvideDownloadFileFactory implements Factory<CompletableUseCase<DownloadFile.Params>> {
  private final Provider<DownloadFile> usecaseProvider;

  public ApplicationModule_ProvideDownloadFileFactory(Provider<DownloadFile> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public CompletableUseCase<DownloadFile.Params> get() {
    return provideDownloadFile(usecaseProvider.get());
  }

  public static ApplicationModule_ProvideDownloadFileFactory create(
      Provider<DownloadFile> usecaseProvider) {
    return new ApplicationModule_ProvideDownloadFileFactory(usecaseProvider);
  }

  public static CompletableUseCase<DownloadFile.Params> provideDownloadFile(DownloadFile usecase) {
    // The module result is null-checked, so a null return fails here with a NullPointerException
    // instead of reaching an injection site.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideDownloadFile(usecase));
  }
}
