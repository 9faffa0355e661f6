/*
 * Supplies PhotoRepository objects through Dagger's Factory interface, reading one Context from a
 * provider that is fixed at construction.
 */
package ru.brivavia.data.device.photo;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PhotoRepository_Factory implements Factory<PhotoRepository> {
  private final Provider<Context> contextProvider;

  public PhotoRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  // Each call asks the provider for a Context and returns a new PhotoRepository built from it
  // through newInstance.
  @Override
  public PhotoRepository get() {
    return newInstance(contextProvider.get());
  }

  public static PhotoRepository_Factory create(Provider<Context> contextProvider) {
    return new PhotoRepository_Factory(contextProvider);
  }

  public static PhotoRepository newInstance(Context context) {
    return new PhotoRepository(context);
  }
}
