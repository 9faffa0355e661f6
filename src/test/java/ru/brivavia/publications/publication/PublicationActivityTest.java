/*
 * Exercises a post's page. The tests load older comments, add a comment with two camera photos and
 * then like, edit and delete it, answer an event, and delete the post as its author. openPost sets
 * the page and list fields and waits for the first items, so every test calls it before using the
 * helpers. The checks compare what the list shows with the rows the store keeps for the same post.
 */
package ru.brivavia.publications.publication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.domain.publications.Post;
import ru.brivavia.publications.PostScreens;
import ru.cherkizovo.R;

public class PublicationActivityTest extends PostScreens {

    private PublicationActivity page;
    private RecyclerView list;

    private void openPost(long id) {
        page = open(PublicationActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), id));
        list = view(page, R.id.rvPublication);
        await(() -> !items(list).isEmpty());
    }

    /**
     * Counts only comment items, since the list also holds the post itself.
     */
    private long comments() {
        return items(list).stream().filter(i -> i instanceof Post.Comment).count();
    }

    /**
     * Post 30's comments as stored, in the order the test indexes them.
     */
    private JsonArray stored() {
        return store.find("posts", 30).getAsJsonObject("comments").getAsJsonArray("data");
    }

    @Test
    public void olderCommentsShowAndACommentWithTwoCameraPhotosIsAddedLikedEditedAndDeleted() throws Exception {
        signIn(1);
        openPost(30);
        assertEquals(5, comments());
        // Clicking the entry at position 2 is expected to load one more comment, taking the count
        // from 5 to 6.
        item(list, 2).performClick();
        await(() -> comments() == 6);

        RecyclerView media = view(page, R.id.rvAttachedMedia);
        byte[][] photos = new byte[2][];
        for (int i = 0; i < 2; i++) {
            page.findViewById(R.id.ivAttach).performClick();
            menu(page.getString(R.string.publication_attach_photo_camera));
            // Sizes 8 and 16 give different bytes, so each stored file can be matched to its
            // photo.
            photos[i] = takePhoto(8 * (i + 1));
            // Copied into an effectively final local so that the lambda can read it.
            int count = i + 1;
            await(() -> items(media).size() == count);
        }
        ((EditText) view(page, R.id.etComment)).setText("Приду с граблями");
        page.findViewById(R.id.ivSendComment).performClick();
        await(() -> comments() == 7);
        // The new comment is the seventh stored, at index 6. comment keeps this row for the like
        // and edit checks.
        JsonObject comment = stored().get(6).getAsJsonObject();
        assertEquals("Приду с граблями", comment.get("text").getAsString());
        JsonArray files = comment.getAsJsonObject("attached_files").getAsJsonArray("data");
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(photos[i], store.blobs.get(files.get(i).getAsJsonObject().get("id").getAsLong()));
        }
        // The new comment is shown last in the list.
        int last = items(list).size() - 1;
        assertEquals(2, ((Post.Comment) items(list).get(last)).getAttachedFiles().getAttachment().size());

        item(list, last).findViewById(R.id.tvCommentLikes).performClick();
        await(() -> comment.getAsJsonObject("likes").get("count").getAsInt() == 1);

        item(list, last).performLongClick();
        dialogItem(page.getString(R.string.publications_popup_edit));
        EditText input = view(page, R.id.etComment);
        await(() -> input.getText().toString().equals("Приду с граблями"));
        input.setText("Приду с граблями и мешками");
        page.findViewById(R.id.ivSendComment).performClick();
        await(() -> ((Post.Comment) items(list).get(last)).getBodyHtml().contains("мешками"));
        assertEquals("Приду с граблями и мешками", comment.get("text").getAsString());

        item(list, last).performLongClick();
        dialogItem(page.getString(R.string.publications_popup_delete));
        confirm();
        await(() -> comments() == 6);
        // Deleting the comment leaves the six comments that were shown before it was added.
        assertEquals(6, stored().size());
    }

    @Test
    public void anAnswerToAnEventPostShowsWhenThePostOpensAgain() {
        signIn(1);
        openPost(3);
        item(list, 0).findViewById(R.id.btnEventNotGoing).performClick();
        // Waits until the answer is stored, then reopens the post to check that the page reads it
        // back.
        await(() -> store.find("posts", 3).getAsJsonObject("event_data").has("attendance"));
        openPost(3);
        assertEquals(Post.EventAttendanceType.NOT_ATTENDING, ((Post) items(list).get(0)).getEventData().getAttending());
    }

    @Test
    public void theAuthorDeletesThePost() {
        // User 2 is signed in as the author of post 30, so the page offers the delete entry.
        signIn(2);
        openPost(30);
        item(list, 0).findViewById(R.id.ivMenu).performClick();
        menu(page.getString(R.string.publications_popup_delete));
        confirm();
        await(page::isFinishing);
        assertTrue(PublicationActivity.Companion.unpackIsPostDeleted(shadowOf(page).getResultIntent()));
    }
}
