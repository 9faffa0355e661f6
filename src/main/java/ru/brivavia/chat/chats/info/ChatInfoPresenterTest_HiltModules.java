/*
 * Registers ChatInfoPresenterTest with Hilt's view-model lookup. BindsModule puts it into a map of
 * ViewModel keyed by its fully qualified class name, and KeyModule adds that same name to a set of
 * strings.
 */
package ru.brivavia.chat.chats.info;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ChatInfoPresenterTest_HiltModules {
  private ChatInfoPresenterTest_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("ru.brivavia.chat.chats.info.ChatInfoPresenterTest")
    public abstract ViewModel binds(ChatInfoPresenterTest vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "ru.brivavia.chat.chats.info.ChatInfoPresenterTest";
    }
  }
}
