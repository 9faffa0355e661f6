/*
 * Creates ObserveUnreadNotificationsCount for Dagger from a NotificationsDataSource. The factory
 * holds only the final provider field, so its state never changes after construction. Each get()
 * resolves the provider anew and returns a newly constructed object. Any reuse of one data source
 * is left to the provider.
 */
package ru.brivavia.domain.notifications;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ObserveUnreadNotificationsCount_Factory implements Factory<ObserveUnreadNotificationsCount> {
  private final Provider<NotificationsDataSource> notificationsDataSourceProvider;

  public ObserveUnreadNotificationsCount_Factory(
      Provider<NotificationsDataSource> notificationsDataSourceProvider) {
    this.notificationsDataSourceProvider = notificationsDataSourceProvider;
  }

  @Override
  public ObserveUnreadNotificationsCount get() {
    return newInstance(notificationsDataSourceProvider.get());
  }

  public static ObserveUnreadNotificationsCount_Factory create(
      Provider<NotificationsDataSource> notificationsDataSourceProvider) {
    return new ObserveUnreadNotificationsCount_Factory(notificationsDataSourceProvider);
  }

  /**
   * Static, so the constructor call needs no factory instance or provider, only a ready
   * NotificationsDataSource.
   */
  public static ObserveUnreadNotificationsCount newInstance(
      NotificationsDataSource notificationsDataSource) {
    return new ObserveUnreadNotificationsCount(notificationsDataSource);
  }
}
