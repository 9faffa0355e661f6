/*
 * Constructs NotificationsRepository objects around a SharedPreferences value drawn from a
 * provider. create() wraps the provider, get() reads it, and newInstance() builds the repository
 * from a value the caller already holds.
 */
package ru.brivavia.data.notifications;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationsRepository_Factory implements Factory<NotificationsRepository> {
  private final Provider<SharedPreferences> prefsProvider;

  public NotificationsRepository_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public NotificationsRepository get() {
    // The provider is read on every call rather than cached, so each get() builds a new repository
    // from whatever SharedPreferences the provider returns then.
    return newInstance(prefsProvider.get());
  }

  public static NotificationsRepository_Factory create(
      Provider<SharedPreferences> prefsProvider) {
    return new NotificationsRepository_Factory(prefsProvider);
  }

  public static NotificationsRepository newInstance(SharedPreferences prefs) {
    return new NotificationsRepository(prefs);
  }
}
