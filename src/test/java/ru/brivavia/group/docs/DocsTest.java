/*
 * Checks the document features of group 1 and of the personal disk against the test store, which
 * both lists and serves the files. groupDocs signs in user 1, opens the group, waits for the tab
 * adapter and switches to the documents tab. Each test then taps an entry and follows the intent
 * or request it produces. A plain file goes to DownloadManager, a picture to the full-screen
 * documents viewer, a folder to its own screen and a wiki page into a WebView.
 */
package ru.brivavia.group.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.brivavia.group.GroupsTest.click;
import static ru.brivavia.group.GroupsTest.texts;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.util.Base64;
import android.util.Pair;
import android.webkit.WebView;
import androidx.viewpager.widget.ViewPager;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import ru.brivavia.AppTest;
import ru.brivavia.disk.DiskActivity;
import ru.brivavia.fullscreenimage.FullscreenData;
import ru.brivavia.fullscreenimage.docs.FullscreenDocsActivity;
import ru.brivavia.group.GroupActivity;
import ru.brivavia.group.docs.wiki.WikiActivity;
import ru.brivavia.internal.di.Injection;
import ru.cherkizovo.R;

public class DocsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The documents tab of the runners' group, as its member user 1 sees it. */
    private GroupActivity groupDocs() {
        signIn(1);
        GroupActivity page = Robolectric.buildActivity(GroupActivity.class, GroupActivity.Companion.createIntent(app, 1L)).setup().get();
        ViewPager tabs = view(page, R.id.vpGroup);
        // The adapter is awaited before switching to index 2, the documents tab.
        await(() -> tabs.getAdapter() != null);
        tabs.setCurrentItem(2);
        await(() -> texts(tabs).contains("Правила клуба.txt"));
        return page;
    }

    @Test
    public void aFileIsHandedToTheDownloadManagerWithTheTokenAndServedAsStored() throws Exception {
        GroupActivity page = groupDocs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(page, "Правила клуба.txt");
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        await(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The request points at the file's id, 102, on the store rather than at its name.
        assertEquals(store.baseUrl() + "/files/102", request.getUri().toString());
        String token = Injection.INSTANCE.provideNetworkSettings(app).getAuthToken();
        // contains is used, so the auth header may sit anywhere among the request headers.
        assertTrue(request.getRequestHeaders().contains(Pair.create("Authorization", "OAuth " + token)));
        // Fetching the same URL checks that the store serves the stored text as UTF-8.
        byte[] served = new URL(request.getUri().toString()).openStream().readAllBytes();
        assertEquals("Разминка обязательна. Бегаем в своём темпе.", new String(served, StandardCharsets.UTF_8));
    }

    @Test
    public void aPictureOpensInTheViewerWithItsServedImage() throws Exception {
        GroupActivity page = groupDocs();
        click(page, "skhema202.png");
        Intent viewer = awaitStarted();
        assertEquals(FullscreenDocsActivity.class.getName(), viewer.getComponent().getClassName());
        FullscreenData picture = viewer.<FullscreenData>getParcelableArrayListExtra("ru.cherkizovo.extra.PHOTOS").get(0);
        assertEquals("skhema202.png", picture.getFileName());
        // ISO-8859-1 maps each byte to one char, so the binary image can be compared as a string
        // against the PNG signature.
        assertTrue(new String(new URL(picture.getImageUri()).openStream().readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("\u0089PNG"));
    }

    @Test
    public void aFolderOpensWithWhatItHolds() {
        GroupActivity page = groupDocs();
        click(page, "Маршруты");
        GroupFolderActivity folder = open(awaitStarted());
        await(() -> texts(folder).contains("Маршрут 10 км.txt"));
        assertFalse(texts(folder).contains("Правила клуба.txt"));
        // The folder's own name is on its screen, while files from the level above are not.
        assertTrue(texts(folder).contains("Маршруты"));
    }

    @Test
    public void aWikiPageOpensWithItsText() {
        GroupActivity page = groupDocs();
        click(page, "Как начать бегать");
        WikiActivity wiki = open(awaitStarted());
        WebView web = view(wiki, R.id.webView);
        await(() -> shadowOf(web).getLastLoadData() != null);
        // The page is loaded as Base64 data, so it is decoded back to UTF-8 HTML before the
        // heading is looked for.
        String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html.contains("<h1>Как начать бегать</h1>"));
        assertTrue(texts(wiki).contains("Как начать бегать"));
    }

    @Test
    public void myDiskListsTheDocumentsIOwn() {
        signIn(1);
        DiskActivity disk = Robolectric.buildActivity(DiskActivity.class, DiskActivity.Companion.createIntent(app)).setup().get();
        await(() -> texts(disk).contains("Отчёт за май.txt"));
        // User 1's disk lists a document they own and leaves out one they do not.
        assertFalse(texts(disk).containsAll(List.of("Регламент работы.txt")));
    }
}
