/*
 * Supplies ChatUpdateManager to Dagger by calling ApplicationModule.provideChatUpdateManager,
 * which takes no dependencies. The factory has no state, so create() returns one shared instance.
 */
package ru.brivavia.internal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.brivavia.chat.chats.single.ChatUpdateManager;

public final class ApplicationModule_ProvideChatUpdateManagerFactory implements Factory<ChatUpdateManager> {
  @Override
  public ChatUpdateManager get() {
    return provideChatUpdateManager();
  }

  public static ApplicationModule_ProvideChatUpdateManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatUpdateManager provideChatUpdateManager() {
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.provideChatUpdateManager());
  }

  /**
   * The holder class is initialized only when create() first reads INSTANCE, so JVM class
   * initialization builds the single factory lazily and thread-safely.
   */
  private static final class InstanceHolder {
    private static final ApplicationModule_ProvideChatUpdateManagerFactory INSTANCE = new ApplicationModule_ProvideChatUpdateManagerFactory();
  }
}
