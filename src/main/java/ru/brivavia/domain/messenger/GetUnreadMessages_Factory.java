/*
 * Produces GetUnreadMessages objects for Dagger. Unlike the other messenger factories here, it
 * depends on a MessageDataSource rather than a MessengerDataSource. Each get() fetches one data
 * source from the provider and hands construction to newInstance.
 */
package ru.brivavia.domain.messenger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetUnreadMessages_Factory implements Factory<GetUnreadMessages> {
  private final Provider<MessageDataSource> dataSourceProvider;

  public GetUnreadMessages_Factory(Provider<MessageDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public GetUnreadMessages get() {
    return newInstance(dataSourceProvider.get());
  }

  public static GetUnreadMessages_Factory create(Provider<MessageDataSource> dataSourceProvider) {
    return new GetUnreadMessages_Factory(dataSourceProvider);
  }

  public static GetUnreadMessages newInstance(MessageDataSource dataSource) {
    return new GetUnreadMessages(dataSource);
  }
}
