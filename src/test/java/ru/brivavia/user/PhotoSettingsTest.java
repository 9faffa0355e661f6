/*
 * Drives the photo settings screen, reached from the profile's settings menu. Choosing a frame
 * stores its URL on the user and marks it again when the screen reopens. Picking an image from the
 * gallery uploads its bytes, and the stored URL becomes both the photo and the thumbnail. The
 * gallery path goes through a permission grant, a chooser dialog and a picker activity whose
 * content request is answered with a file.
 */
package ru.brivavia.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import ru.brivavia.user.settings.UserSettingsActivity;
import ru.brivavia.user.settings.photo.PhotoSettingsActivity;
import ru.cherkizovo.R;

public class PhotoSettingsTest extends UserScreens {

    /**
     * Signs in as user 1 and follows the taps a user would make: profile, settings menu, then the
     * photo row.
     */
    private PhotoSettingsActivity photoSettings() {
        signIn(1);
        Activity p = profile(1);
        menu(p, R.id.action_settings);
        UserSettingsActivity s = open(awaitStarted());
        return open(tap(s.findViewById(R.id.tvPhoto)));
    }

    @Test
    public void aChosenPhotoFrameIsStoredAndMarkedAgain() {
        PhotoSettingsActivity a = photoSettings();
        // Waits until three frames are laid out before clicking the second one.
        item(a, R.id.recyclerView, 2);
        item(a, R.id.recyclerView, 1).performClick();
        await(() -> !store.find("users", 1).get("photolayer_url").isJsonNull());
        // The frame at position 1 is frame1.png under the store's files path.
        assertEquals(store.baseUrl() + "/files/frame1.png", store.find("users", 1).get("photolayer_url").getAsString());

        PhotoSettingsActivity again = open(PhotoSettingsActivity.Companion.createIntent(a));
        await(() -> item(again, R.id.recyclerView, 1).findViewById(R.id.ivActivePhotolayer).getVisibility() == View.VISIBLE);
        // Only the chosen frame shows the active marker; the first frame's marker is GONE.
        assertEquals(View.GONE, item(again, R.id.recyclerView, 0).findViewById(R.id.ivActivePhotolayer).getVisibility());
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesMyAvatar() throws Exception {
        PhotoSettingsActivity a = photoSettings();
        item(a, R.id.recyclerView, 0);
        a.findViewById(R.id.tvNewPhoto).performClick();
        // After the grant, the started-activity queue is drained, so the picker started by the
        // dialog is the next intent read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        // Picks the dialog's second entry, position 1, which starts the picker activity.
        dialog().getListView().performItemClick(null, 1, 1);
        Activity picker = open(awaitStarted());
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        File image = new File(a.getCacheDir(), "camera.jpg");
        Files.write(image.toPath(), jpeg);
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The upload is done once the photo URL ends in /files/ followed by a numeric id.
        await(() -> store.find("users", 1).get("photo").getAsString().matches(".*/files/\\d+"));
        String url = store.find("users", 1).get("photo").getAsString();
        // The URL's numeric tail is the key of the stored blob, and that blob must equal the
        // written bytes exactly.
        assertArrayEquals(jpeg, store.blobs.get(Long.parseLong(url.substring(url.lastIndexOf('/') + 1))));
        assertEquals(url, store.find("users", 1).get("thumbnail_url").getAsString());
    }
}
