package ru.brivavia.publications;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ru.brivavia.AppTest;
import ru.brivavia.base.DelegationAdapter;

/** What the tests of a post, its editor and pickers do on screens: menus, dialogs, lists, the camera. */
public abstract class PostScreens extends AppTest {

    /**
     * The user has allowed camera and storage.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Plays the camera app for the picker screen the app has just opened: it writes a photo where it was asked
     * to and answers OK. Returns the photo's bytes; photos of other sizes differ.
     */
    protected static byte[] takePhoto(int size) throws Exception {
        Activity picker = open(awaitStarted());
        Intent camera = awaitStarted();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        // The file behind the app's FileProvider uri ("files" is its files directory).
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), out.getPath().substring("/files/".length())).toPath(),
                photo.toByteArray());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        return photo.toByteArray();
    }

    /** Hands a finished screen's result to the screen that asked for it, as Android does. */
    protected static void deliver(Activity caller, Intent request, Activity callee) {
        await(callee::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<Object> items(RecyclerView list) {
        return ((DelegationAdapter) list.getAdapter()).getItems();
    }

    /** The view of a list's item, scrolled to and laid out. */
    protected static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Chooses an entry of the popup menu shown last. */
    protected static void menu(String text) {
        choose((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    /** Chooses an entry of the list dialog shown last. */
    protected static void dialogItem(String text) {
        choose(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), text);
    }

    protected static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).equals(text)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }
}
