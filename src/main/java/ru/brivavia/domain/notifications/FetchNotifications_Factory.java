/*
 * Supplies FetchNotifications to Dagger, wiring in a NotificationsDataSource. create() is the
 * static entry point that wraps a provider. get() resolves that provider and passes the result to
 * newInstance. newInstance can also be called on its own when the data source is already at hand.
 */
package ru.brivavia.domain.notifications;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FetchNotifications_Factory implements Factory<FetchNotifications> {
  private final Provider<NotificationsDataSource> notificationsDataSourceProvider;

  public FetchNotifications_Factory(
      Provider<NotificationsDataSource> notificationsDataSourceProvider) {
    this.notificationsDataSourceProvider = notificationsDataSourceProvider;
  }

  @Override
  public FetchNotifications get() {
    return newInstance(notificationsDataSourceProvider.get());
  }

  public static FetchNotifications_Factory create(
      Provider<NotificationsDataSource> notificationsDataSourceProvider) {
    return new FetchNotifications_Factory(notificationsDataSourceProvider);
  }

  public static FetchNotifications newInstance(NotificationsDataSource notificationsDataSource) {
    return new FetchNotifications(notificationsDataSource);
  }
}
