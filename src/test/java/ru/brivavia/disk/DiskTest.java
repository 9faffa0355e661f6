/*
 * Opens the disk screen as user 1 and checks its title, then checks that loading ends without the
 * error view.
 */
package ru.brivavia.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.robolectric.Robolectric;
import ru.brivavia.MiscTest;
import ru.cherkizovo.R;

/** Needs the stand-in's documents of a user (api/v3/files/docs_by_user_id, of groups). */
public class DiskTest extends MiscTest {

    @Test
    public void theDiskShowsMyDocuments() {
        signIn(1);
        DiskActivity disk = Robolectric.buildActivity(DiskActivity.class, DiskActivity.Companion.createIntent(app)).setup().get();
        assertEquals("Диск", disk.getSupportActionBar().getTitle());
        TextView error = view(disk, R.id.tvErrorMessage);
        RecyclerView docs = view(disk, R.id.rvDocs);
        String none = app.getString(R.string.screen_not_found_files);
        // The wait accepts any finished state: the error shown, documents listed, or the
        // empty-list text present and shown. Because && binds before ||, the empty text counts
        // only when it both exists and is shown.
        await(() -> error.isShown() || docs.getAdapter().getItemCount() > 0 || !withText(disk, none).isEmpty() && withText(disk, none).get(0).isShown());
        // Having seen a finished state, the test rules out the error one.
        assertFalse(error.isShown());
    }
}
