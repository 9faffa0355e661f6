/*
 * Supplies a Gson instance from ApplicationModule.provideGson, which needs no inputs. create()
 * returns one stateless factory from a lazily initialized holder. get() calls the module method
 * every time, so that method decides whether each call yields the same Gson.
 */
package ru.brivavia.internal.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static ApplicationModule_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideGson());
  }

  /**
   * Initialized on the first create() call, which gives one thread-safe shared factory without
   * locking.
   */
  private static final class InstanceHolder {
    private static final ApplicationModule_ProvideGsonFactory INSTANCE = new ApplicationModule_ProvideGsonFactory();
  }
}
