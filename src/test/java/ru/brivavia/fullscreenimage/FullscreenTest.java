/*
 * Checks the two full-screen image viewers against files served by the test store. The gallery
 * titles itself with the one-based position out of the total. An editor instance can remove the
 * current image and return the rest as its result. The documents viewer titles itself with the
 * file name and hands downloads to DownloadManager with the auth header.
 */
package ru.brivavia.fullscreenimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.util.Pair;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import ru.brivavia.MiscTest;
import ru.brivavia.fullscreenimage.docs.FullscreenDocsActivity;
import ru.brivavia.internal.di.Injection;
import ru.cherkizovo.R;

public class FullscreenTest extends MiscTest {

    /**
     * Each name becomes an item whose URL points at /files/<name> on the store and whose file name
     * is the name itself.
     */
    private List<FullscreenData> photos(String... names) {
        List<FullscreenData> photos = new ArrayList<>();
        for (String name : names) photos.add(new FullscreenData(store.baseUrl() + "/files/" + name, null, name, name));
        return photos;
    }

    @Test
    public void theGalleryPagesThroughImagesAndAnEditorRemovesOne() {
        FullScreenActivity gallery = Robolectric.buildActivity(FullScreenActivity.class,
                FullScreenActivity.Companion.createIntent(app, photos("1.png", "2.png", "3.png"), 1, false)).setup().get();
        // Started at index 1 of three images, so the title shows position 2 of 3.
        assertEquals("2 из 3", gallery.getSupportActionBar().getTitle());
        ((ViewPager) view(gallery, R.id.vpImages)).setCurrentItem(2);
        assertEquals("3 из 3", gallery.getSupportActionBar().getTitle());

        FullScreenActivity editor = Robolectric.buildActivity(FullScreenActivity.class,
                FullScreenActivity.Companion.createIntent(app, photos("1.png", "2.png", "3.png"), 2, true)).setup().get();
        shadowOf(editor).clickMenuItem(R.id.action_remove);
        // Removing the third of three leaves two items, and the last of them is now shown as
        // position 2 of 2.
        assertEquals("2 из 2", editor.getSupportActionBar().getTitle());
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        List<?> left = FullScreenActivity.Companion.unpackPhotos(shadowOf(editor).getResultIntent());
        assertEquals(2, left.size());
        // Back returns RESULT_OK with the two remaining items in their original order.
        assertEquals("2.png", ((FullscreenData) left.get(1)).getFileName());
    }

    @Test
    public void aDocumentImageIsTitledByItsFileAndDownloadedWithMyToken() {
        signIn(1);
        // The storage permission is granted before the download is asked for.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        FullscreenDocsActivity docs = Robolectric.buildActivity(FullscreenDocsActivity.class,
                FullscreenDocsActivity.Companion.createIntent(app, photos("plan.png", "schema.png"), 1, null)).setup().get();
        assertEquals("schema.png", docs.getSupportActionBar().getTitle());
        shadowOf(docs).clickMenuItem(R.id.action_download);
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        await(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(store.baseUrl() + "/files/schema.png", request.getUri().toString());
        // The auth header is the first request header and carries the stored token after "OAuth ".
        assertEquals(Pair.create("Authorization", "OAuth " + Injection.INSTANCE.provideNetworkSettings(app).getAuthToken()),
                request.getRequestHeaders().get(0));
    }
}
