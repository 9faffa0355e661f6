/*
 * Supplies FileRepository objects through Dagger's Factory interface, reading one Context from a
 * provider that is fixed at construction.
 */
package ru.brivavia.data.device.file;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FileRepository_Factory implements Factory<FileRepository> {
  private final Provider<Context> contextProvider;

  public FileRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  // Each call asks the provider for a Context and returns a new FileRepository built from it
  // through newInstance.
  @Override
  public FileRepository get() {
    return newInstance(contextProvider.get());
  }

  public static FileRepository_Factory create(Provider<Context> contextProvider) {
    return new FileRepository_Factory(contextProvider);
  }

  public static FileRepository newInstance(Context context) {
    return new FileRepository(context);
  }
}
