/*
 * Supplies the ChatInfoPresenterTest key string to the graph through one shared factory instance
 * that delegates to KeyModule.provide.
 */
package ru.brivavia.chat.chats.info;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChatInfoPresenterTest_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ChatInfoPresenterTest_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws NullPointerException if the @Provides method returns null,
    // instead of letting null enter the set.
    return Preconditions.checkNotNullFromProvides(ChatInfoPresenterTest_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class defers creating INSTANCE until create() first reads it, and JVM class
   * initialization ensures only one instance is made.
   */
  private static final class InstanceHolder {
    private static final ChatInfoPresenterTest_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatInfoPresenterTest_HiltModules_KeyModule_ProvideFactory();
  }
}
