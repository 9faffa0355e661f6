/*
 * Supplies new UsersRepository objects, which need no inputs. As the factory holds no fields,
 * create() returns one shared factory kept in a nested holder class that is loaded on first use.
 */
package ru.brivavia.data.users;

import dagger.internal.Factory;

public final class UsersRepository_Factory implements Factory<UsersRepository> {
  @Override
  public UsersRepository get() {
    return newInstance();
  }

  public static UsersRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UsersRepository newInstance() {
    return new UsersRepository();
  }

  private static final class InstanceHolder {
    private static final UsersRepository_Factory INSTANCE = new UsersRepository_Factory();
  }
}
