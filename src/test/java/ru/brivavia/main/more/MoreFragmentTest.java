/*
 * Taps each row of the "more" tab for user 1 and checks the screen it starts: fixed screens by
 * class, and the custom pages and the network's web app by intent and extras. The debug row must
 * stay hidden.
 */
package ru.brivavia.main.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.about.AboutActivity;
import ru.brivavia.disk.DiskActivity;
import ru.brivavia.event.list.EventsListActivity;
import ru.brivavia.feedback.FeedbackActivity;
import ru.brivavia.group.list.GroupsListActivity;
import ru.brivavia.main.MainActivity;
import ru.brivavia.main.MainPagerAdapter;
import ru.brivavia.main.MainScreenTest;
import ru.brivavia.qr.QRActivity;
import ru.brivavia.references.ReferencesActivity;
import ru.brivavia.references.WebViewActivity;
import ru.cherkizovo.R;

public class MoreFragmentTest extends MainScreenTest {

    @Test
    public void eachRowOpensItsScreen() {
        // Camera permission is granted up front so the QR row is expected to start QRActivity like
        // the other rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openMain(1);
        View more = tab(main, MainPagerAdapter.MENU_POS);
        assertEquals(View.GONE, more.findViewById(R.id.vgDebug).getVisibility());
        // rows and screens are parallel arrays: rows[i] must open screens[i], so both keep the
        // same order and length.
        int[] rows = {R.id.vgGroups, R.id.vgEvents, R.id.vgAbout, R.id.vgReferences, R.id.vgSupport, R.id.vgDisk, R.id.vgQRCode};
        Class<?>[] screens = {GroupsListActivity.class, EventsListActivity.class, AboutActivity.class,
                ReferencesActivity.class, FeedbackActivity.class, DiskActivity.class, QRActivity.class};
        // Each row's started screen is checked before the next row is tapped, so a wrong pairing
        // fails at its own step.
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            assertStarted(screens[i]);
        }
        more.findViewById(R.id.vgPages).performClick();
        assertOpened(ReferencesActivity.Companion.createCustomPagesIntent(main));

        // The network's web app, found by its alias.
        await(() -> more.findViewById(R.id.vgApp).getVisibility() == View.VISIBLE);
        // The app row appears only once the web app is found; its first text is the app's title.
        assertEquals("Марафон", texts(more.findViewById(R.id.vgApp)).get(0));
        more.findViewById(R.id.vgApp).performClick();
        // The web app opens in WebViewActivity with its title, its URL under the store's base URL,
        // two nulls, its alias and 1.
        assertOpened(WebViewActivity.Companion.createIntent(main, "Марафон", store.baseUrl() + "/apps/marathon",
                null, null, "marathon-2024", 1));
    }
}
