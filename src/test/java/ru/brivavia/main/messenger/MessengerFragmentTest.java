/*
 * Checks the messenger tab of a network without an API URL, first with no messenger app installed
 * and then with one. Without the app the tab shows which colleagues have it and links to the store
 * page; with it the tab counts stored messenger pushes.
 */
package ru.brivavia.main.messenger;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import org.junit.Test;
import ru.brivavia.main.MainActivity;
import ru.brivavia.main.MainPagerAdapter;
import ru.brivavia.main.MainScreenTest;
import ru.cherkizovo.R;

/** The messenger tab of a network without built-in chats (no API URL): the external messenger app. */
public class MessengerFragmentTest extends MainScreenTest {

    @Test
    public void withoutTheAppShowsWhetherColleaguesUseItAndOffersTheStorePage() {
        MainActivity main = openMain(1);
        View tab = tab(main, MainPagerAdapter.MESSENGER_POS);
        await(() -> texts(tab).contains("Ваши коллеги уже в мессенджере"));
        assertEquals("Коллеги, которые уже пользуются мессенджером:", texts(tab.findViewById(R.id.tvSubTitle)).get(0));
        tab.findViewById(R.id.btnInstallMessenger).performClick();
        Intent store = awaitStarted();
        // The store page opens through a market link carrying the messenger's package id.
        assertEquals("market://details?id=ru.brivavia.messenger", store.getDataString());

        // Nobody else has it any more; a push of the messenger shows the tab again.
        this.store.find("users", 2).remove("installed_apps");
        // With installed_apps removed from users 2 and 4, no colleague has the app; the push that
        // follows makes the tab show its empty-state text.
        this.store.find("users", 4).remove("installed_apps");
        messengerPushes(1);
        await(() -> texts(tab).contains("Никто из коллег ещё не установил мессенджер. Будьте первым!"));
    }

    @Test
    public void withTheAppCountsItsNewMessages() {
        installMessenger();
        MainActivity main = openMain(1);
        View tab = tab(main, MainPagerAdapter.MESSENGER_POS);
        await(() -> texts(tab).contains("Общайтесь с коллегами в мессенджере"));
        messengerPushes(3);
        // Pushes stored while the tab is shown update both its text and the tab's counter.
        await(() -> texts(tab).contains("3 новых сообщения"));
        assertEquals("3", counter(main, MainPagerAdapter.MESSENGER_POS));
    }
}
