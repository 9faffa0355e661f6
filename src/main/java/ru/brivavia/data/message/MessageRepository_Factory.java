/*
 * Supplies new MessageRepository objects, which take no inputs. Because the factory keeps no
 * state, create() returns one shared factory held in a nested class that the JVM initializes on
 * first use.
 */
package ru.brivavia.data.message;

import dagger.internal.Factory;

public final class MessageRepository_Factory implements Factory<MessageRepository> {
  @Override
  public MessageRepository get() {
    return newInstance();
  }

  public static MessageRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MessageRepository newInstance() {
    return new MessageRepository();
  }

  private static final class InstanceHolder {
    private static final MessageRepository_Factory INSTANCE = new MessageRepository_Factory();
  }
}
