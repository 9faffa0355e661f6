/*
 * Follows the network's web links as the system would and checks which screen DeeplinksActivity
 * starts for each one. Targets are compared by component and extras, or just by class when only
 * the screen matters. Paths the app has no handler for fall back to the splash screen. People,
 * groups and files are looked up by alias or id in the store, and a non-image file is downloaded
 * instead of opened.
 */
package ru.brivavia.deeplinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import ru.brivavia.MiscTest;
import ru.brivavia.chat.chats.SingleChatActivity;
import ru.brivavia.debug.logs.DebugActivity;
import ru.brivavia.fullscreenimage.FullScreenActivity;
import ru.brivavia.fullscreenimage.FullscreenData;
import ru.brivavia.group.GroupActivity;
import ru.brivavia.group.docs.wiki.WikiActivity;
import ru.brivavia.publications.by_label.PublicationsListByLabelActivity;
import ru.brivavia.publications.media.MediaPlayerActivity;
import ru.brivavia.publications.publication.PublicationActivity;
import ru.brivavia.references.ReferencesActivity;
import ru.brivavia.splash.SplashActivity;
import ru.brivavia.user.profile.UserProfileActivity;

public class DeeplinksTest extends MiscTest {

    /**
     * Controller of the most recently followed link, replaced by each follow, so a test can check
     * that the link screen finished.
     */
    private ActivityController<DeeplinksActivity> link;

    /** Follows the link as Android does: the manifest's filter picks DeeplinksActivity, which opens the target. */
    private Intent follow(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Fails unless the manifest's filters resolve this browsable VIEW intent to
        // DeeplinksActivity.
        assertEquals(DeeplinksActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        link = Robolectric.buildActivity(DeeplinksActivity.class, view).setup();
        return awaitStarted();
    }

    /**
     * The components must match, and each extra of the expected intent must equal the started
     * one's; extras that only the started intent carries are not checked. The expected intent must
     * carry extras, since getExtras returns null when it has none.
     */
    private static void assertSame(Intent expected, Intent started) {
        assertEquals(expected.getComponent(), started.getComponent());
        for (String key : expected.getExtras().keySet()) assertEquals(key, expected.getExtras().get(key), started.getExtras().get(key));
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aLinkOfTheNetworkOpensTheScreenItNames() {
        signIn(1);
        String base = store.baseUrl();
        // The publication id 5 is taken from the path; the from query parameter does not enter the
        // comparison.
        assertSame(PublicationActivity.Companion.createIntent(app, 5L), follow(base + "/UserItems/Details/5?from=mail"));
        assertTrue(link.get().isFinishing());
        assertSame(ReferencesActivity.Companion.createFormIntent(app, 12L), follow(base + "/CustomForm/12"));
        assertSame(WikiActivity.Companion.createIntent(app, 3L, "Заметка"), follow(base + "/Note/3"));
        // A chat link puts its chainId into extra.CHAT_ID as a long.
        assertSame(new Intent(app, SingleChatActivity.class).putExtra("extra.CHAT_ID", 9L), follow(base + "/PrivateMessages?chainId=9"));
        Intent tag = follow(base + "/Tags/" + Uri.encode("отпуск"));
        assertOpens(PublicationsListByLabelActivity.class, tag);
        // The encoded tag arrives decoded in the data path of the started intent.
        assertEquals("/отпуск", tag.getData().getPath());
        // A media file link opens the player with the current auth token.
        assertSame(MediaPlayerActivity.Companion.showExternalButByUrl(app, Uri.parse(base + "/files/gimn.mp3"),
                ru.brivavia.internal.di.Injection.INSTANCE.provideNetworkSettings(app).getAuthToken()),
                follow(base + "/files/gimn.mp3"));
        assertOpens(DebugActivity.class, follow(base + "/showlogsplease"));
        open(follow(base + "/logmeinplease")); // the debug sign-in has no token pasted in, so it goes on to the start
        assertOpens(SplashActivity.class, awaitStarted());
        // Paths without a handler, and hosts other than the store's, both land on the splash
        // screen.
        assertOpens(SplashActivity.class, follow(base + "/Search?q=1"));
        assertOpens(SplashActivity.class, follow("https://localhost:1/UserItems/Details/5"));
    }

    @Test
    public void aPersonGroupOrFileIsLookedUpByItsAlias() {
        signIn(1);
        String base = store.baseUrl();
        // A person alias resolves to the matching user, here user 2, while an unknown alias falls
        // back to the splash screen.
        assertSame(UserProfileActivity.Companion.createIntent(app, 2L), follow(base + "/People/petrova"));
        assertOpens(SplashActivity.class, follow(base + "/People/nobody"));

        JsonObject group = new JsonObject();
        group.addProperty("id", 900);
        group.addProperty("main_alias", "sport club");
        group.addProperty("title", "Спортклуб");
        store.insert("groups", group);
        // The alias contains a space and the link carries it double-encoded: %2520 decodes to %20
        // and then to a space, which still matches main_alias.
        assertSame(GroupActivity.Companion.createIntent(app, 900L), follow(base + "/Groups/sport%2520club"));

        store.insert("files", file(901, "plan.png", "png"));
        Intent image = follow(base + "/Files/Details?fileId=901");
        // A png file opens full screen, showing the file's stored url.
        assertOpens(FullScreenActivity.class, image);
        FullscreenData shown = (FullscreenData) FullScreenActivity.Companion.unpackPhotos(image).get(0);
        assertEquals(base + "/files/plan.png", shown.getImageUri());

        store.insert("files", file(902, "otchet.pdf", "pdf"));
        // This link is built with createIntent rather than through the resolver. The pdf is handed
        // to DownloadManager, a toast is shown and the link screen closes.
        link = Robolectric.buildActivity(DeeplinksActivity.class, DeeplinksActivity.Companion.createIntent(app,
                Uri.parse(base + "/Files/Details?fileId=902"))).setup();
        await(() -> link.get().isFinishing());
        assertEquals("Файл загружается", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The first download request targets the pdf's stored url.
        assertEquals(base + "/files/otchet.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /**
     * Builds a files record with an id, a title, an extension and a url under the store's base
     * address.
     */
    private JsonObject file(long id, String name, String type) {
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("title", name);
        file.addProperty("extension", type);
        file.addProperty("url", store.baseUrl() + "/files/" + name);
        return file;
    }
}
