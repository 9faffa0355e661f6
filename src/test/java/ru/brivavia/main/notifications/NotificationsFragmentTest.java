/*
 * Checks the notifications tab for user 1: each seeded notification's row opens what it points to,
 * a private message leads to the messenger tab or to the installed messenger app, a pull to
 * refresh brings in a notification added to the store, and the menu opens the notification
 * settings. The click and assertOpens helpers find a row by its text and tap it.
 */
package ru.brivavia.main.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.group.GroupActivity;
import ru.brivavia.main.MainActivity;
import ru.brivavia.main.MainPagerAdapter;
import ru.brivavia.main.MainScreenTest;
import ru.brivavia.publications.publication.PublicationActivity;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.brivavia.user.settings.notifications.NotificationSettingsActivity;
import ru.cherkizovo.R;

public class NotificationsFragmentTest extends MainScreenTest {

    @Test
    public void listsTheNotificationsAndOpensWhatEachPointsTo() throws Exception {
        MainActivity main = openMain(1);
        View tab = tab(main, MainPagerAdapter.NOTIFICATIONS_POS);
        View list = tab.findViewById(R.id.rvNotifications);
        // The first notification's text appearing means the list has loaded.
        await(() -> withText(list, "Мария Петрова добавила вас в группу Клуб бегунов") != null);

        assertOpens(list, "Мария Петрова добавила вас в группу Клуб бегунов", GroupActivity.Companion.createIntent(main, 1));
        assertOpens(list, "Елена Волкова приглашает вас в группу Продажи", GroupActivity.Companion.createIntent(main, 2));
        assertOpens(list, "Алексей Сидоров подписался на вас", UserProfileActivity.Companion.createIntent(main, 3));
        assertOpens(list, "Павел Смирнов прокомментировал публикацию: «Я в деле, беру мяч!»",
                PublicationActivity.Companion.createIntent(main, 1));
        // This notification opens the portal page through an ACTION_VIEW intent at the store's
        // base URL plus "/net_home".
        click(list, "На портале опубликован график отпусков");
        Intent page = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(store.baseUrl() + "/net_home", page.getDataString());
        // A private message without the messenger app goes to the messenger tab.
        click(list, "Анна Кузнецова прислала вам сообщение");
        await(() -> ((ViewPager2) view(main, R.id.vpMain)).getCurrentItem() == MainPagerAdapter.MESSENGER_POS);

        // A pull to refresh shows what came since.
        tab(main, MainPagerAdapter.NOTIFICATIONS_POS);
        // The new notification copies notification 3 and changes only its id, time and text, with
        // a later last_modified_at, as one that arrived since.
        JsonObject n = store.find("notifications", 3).deepCopy();
        n.addProperty("id", 8);
        n.addProperty("last_modified_at", "2024-06-01T09:00:00+03:00");
        n.addProperty("body_html", "Елена Волкова подписалась на вас");
        store.insert("notifications", n);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, so the refresh runs without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.srlRefresh))).onRefresh();
        await(() -> withText(list, "Елена Волкова подписалась на вас") != null);

        // The settings entry of the activity's options menu opens NotificationSettingsActivity.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertStarted(NotificationSettingsActivity.class);
    }

    @Test
    public void aPrivateMessageOpensTheInstalledMessenger() {
        installMessenger();
        MainActivity main = openMain(1);
        View list = tab(main, MainPagerAdapter.NOTIFICATIONS_POS).findViewById(R.id.rvNotifications);
        await(() -> withText(list, "Анна Кузнецова прислала вам сообщение") != null);
        click(list, "Анна Кузнецова прислала вам сообщение");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.messenger_package),
                awaitStarted().getComponent().getPackageName());
        // With the app installed, the pager stays on the notifications tab.
        assertEquals(MainPagerAdapter.NOTIFICATIONS_POS, ((ViewPager2) view(main, R.id.vpMain)).getCurrentItem());
    }

    /**
     * Taps the list row that shows this text; if none does, item() fails with a
     * NullPointerException.
     */
    private static void click(View list, String text) {
        item(list, text).performClick();
    }

    /**
     * Taps the row, then checks the started intent's component and each expected extra.
     */
    private static void assertOpens(View list, String text, Intent expected) {
        click(list, text);
        assertOpened(expected);
    }
}
