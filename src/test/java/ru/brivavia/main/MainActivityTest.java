/*
 * Checks the main screen for user 1 through MainScreenTest's helpers: the header name, the tab
 * labels with their unread counters, and what opening the notifications and messenger tabs does to
 * those counters and to the store. Each test stores messenger pushes or installs the messenger
 * before opening the screen, so the screen reads them on start.
 */
package ru.brivavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.chat.chats.list.ChatsFragment;
import ru.brivavia.internal.di.Injection;
import ru.cherkizovo.R;

public class MainActivityTest extends MainScreenTest {

    @Test
    public void showsTheSignedInUserFiveTabsAndTheUnreadCounters() {
        // Stores two messenger pushes before the screen opens; the messenger tab then shows them
        // as its counter "2".
        messengerPushes(2);
        MainActivity main = openMain(1);
        await(() -> "Иванов Иван".contentEquals(((TextView) view(main, R.id.tvUserName)).getText()));
        await(() -> counter(main, MainPagerAdapter.NOTIFICATIONS_POS).equals("4"));
        // texts() skips hidden views, so a counter follows its tab's label only while visible;
        // here messenger shows 2 and notifications 4.
        assertEquals("[Лента, Коллеги, Сообщения, 2, Уведомления, 4, Ещё]", texts(view(main, R.id.tabMain)).toString());

        // Opening the notifications reads them all.
        tab(main, MainPagerAdapter.NOTIFICATIONS_POS);
        await(() -> counter(main, MainPagerAdapter.NOTIFICATIONS_POS).isEmpty());
        // Every notification of user 1 must now be stored as read.
        for (JsonObject n : store.where("notifications", n -> n.get("user_id").getAsLong() == 1)) {
            assertTrue(n.get("is_read").getAsBoolean());
        }
        // Notification 7 must stay unread, so the read-marking reaches no further than user 1's
        // notifications.
        assertFalse(store.find("notifications", 7).get("is_read").getAsBoolean());
    }

    @Test
    public void theMessengerTabOpensTheInstalledMessengerAndCountsItsPushesAsRead() {
        installMessenger();
        messengerPushes(3);
        MainActivity main = openMain(1);
        await(() -> counter(main, MainPagerAdapter.MESSENGER_POS).equals("3"));
        tab(main, MainPagerAdapter.MESSENGER_POS);
        // With the messenger installed, tapping the tab starts the messenger app.
        Intent started = awaitStarted();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.messenger_package), started.getComponent().getPackageName());
        await(() -> counter(main, MainPagerAdapter.MESSENGER_POS).isEmpty());
    }

    @Test
    public void aNetworkWithAnApiUrlHasItsBuiltInChatsInTheMessengerTab() {
        signIn(1);
        // The API URL, with a trailing slash, is set after signing in and before the screen opens;
        // with it the messenger tab holds ChatsFragment.
        Injection.INSTANCE.provideNetworkSettings(RuntimeEnvironment.getApplication()).setApiUrl(store.baseUrl() + "/");
        MainActivity main = open(MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication()));
        tab(main, MainPagerAdapter.MESSENGER_POS);
        // "f2" is the tag tab() waits for at position 2, so this check expects MESSENGER_POS to be
        // 2.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("f2") instanceof ChatsFragment);
    }
}
