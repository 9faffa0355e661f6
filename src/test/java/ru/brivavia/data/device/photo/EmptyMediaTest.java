/*
 * Plays the system camera, gallery and file picker for the photo and file data sources.
 * Subscribing a TestObserver makes the source start EmptyMediaActivity. The test then reads the
 * intent that activity started for a result, writes content where the app expects it, and feeds
 * the result back. The checks are that each result reaches its own observer, that picked files
 * arrive as separate copies that keep their names, and that refused permissions end in an error
 * and close the picker.
 */
package ru.brivavia.data.device.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import io.reactivex.observers.TestObserver;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import ru.brivavia.MiscTest;
import ru.brivavia.data.device.photo.errors.NeverAskedAgainPermissionException;
import ru.brivavia.domain.device.PhotoDataSource;
import ru.brivavia.internal.di.Injection;

/** The camera and the gallery are played here: they answer the invisible picker's requests as the system would. */
public class EmptyMediaTest extends MiscTest {

    /**
     * Camera and gallery flows both need the write permission, and the permissions are granted or
     * denied before each flow starts.
     */
    private static final String[] CAMERA = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] GALLERY = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * A plain activity plays the screen that asks for media, and the data source is built against
     * it.
     */
    private final Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
    private final PhotoDataSource photos = Injection.INSTANCE.providePhotoDataSource(editor);

    @Test
    public void eachCameraPhotoReachesTheScreenThatAskedForIt() throws Exception {
        shadowOf(app).grantPermissions(CAMERA);
        for (String content : new String[] {"первое фото", "второе фото"}) {
            // Calling test() subscribes, and subscribing is what starts the picker activity.
            TestObserver<File> taken = photos.makePhotoByCamera(editor).test();
            EmptyMediaActivity picker = open(awaitStarted());
            ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // The camera is told where to write through EXTRA_OUTPUT. Its path starts with
            // /files/, which maps to the app's files directory, so the photo bytes are written
            // there before the result is returned.
            Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(app.getFilesDir(), out.getPath().replaceFirst("^/files/", "")).toPath(), content.getBytes());
            // RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT returns it.
            shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
            await(() -> taken.valueCount() == 1);
            // The emitted file holds this round's content, so the second photo never comes back as
            // the first one's file.
            assertEquals(content, new String(Files.readAllBytes(taken.values().get(0).toPath())));
            assertTrue(picker.isFinishing());
        }
    }

    @Test
    public void galleryPicksAreCopiedAndARefusedPermissionIsReported() throws Exception {
        shadowOf(app).grantPermissions(GALLERY);
        TestObserver<List<File>> picked = photos.pickPhotosFromGallery(editor, true).test();
        EmptyMediaActivity picker = open(awaitStarted());
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        // The gallery request asks for any image type.
        assertEquals("image/*", gallery.intent.getType());
        // Two picks come back as ClipData items, as a multi-select gallery returns them; each one
        // is a file URI in the cache directory.
        ClipData clip = ClipData.newRawUri(null, uri("a.jpg", "первое"));
        clip.addItem(new ClipData.Item(uri("b.jpg", "второе")));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        await(() -> picked.valueCount() == 1);
        // Both picks arrive in one emission, in order, so the second file holds the second
        // content.
        assertEquals(2, picked.values().get(0).size());
        assertEquals("второе", new String(Files.readAllBytes(picked.values().get(0).get(1).toPath())));

        shadowOf(app).denyPermissions(GALLERY);
        TestObserver<List<File>> refused = photos.pickPhotosFromGallery(editor, false).test();
        picker = open(awaitStarted());
        // Answers the picker's permission request, code 6, with both permissions denied.
        picker.onRequestPermissionsResult(6, GALLERY, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        await(() -> refused.errorCount() == 1);
        refused.assertError(NeverAskedAgainPermissionException.class);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPickedFileKeepsItsOwnNameAndEachPickItsOwnCopy() throws Exception {
        shadowOf(app).grantPermissions(GALLERY);
        List<File> copies = new ArrayList<>();
        for (String content : new String[] {"первый квартал", "второй квартал"}) {
            // A fresh file data source is used each round, and only the first file of its emitted
            // list is kept.
            TestObserver<List<File>> picked = Injection.INSTANCE.provideFileDataSource(editor).pickFileFromSystem(false, editor).test();
            EmptyMediaActivity picker = open(awaitStarted());
            ShadowActivity.IntentForResult files = shadowOf(picker).getNextStartedActivityForResult();
            // Both rounds return the same file name with different content.
            shadowOf(picker).receiveResult(files.intent, Activity.RESULT_OK, new Intent().setData(uri("otchet-q1.pdf", content)));
            await(() -> picked.valueCount() == 1);
            copies.add(picked.values().get(0).get(0));
        }
        // The second copy keeps the picked name, and the first copy still holds the first content,
        // so a later pick with the same name leaves an earlier copy intact.
        assertEquals("otchet-q1.pdf", copies.get(1).getName());
        assertEquals("первый квартал", new String(Files.readAllBytes(copies.get(0).toPath())));
    }

    /**
     * Writes the content into the cache directory under the given name and returns its file URI,
     * as a picker would hand it back.
     */
    private Uri uri(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }
}
