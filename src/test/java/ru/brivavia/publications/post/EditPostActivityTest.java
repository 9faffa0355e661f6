/*
 * Drives the post editor end to end under Robolectric. Each test opens the editor as a signed-in
 * user, fills its fields, works through the picker screens it starts, and then checks both the
 * stored JSON and what the post's own page shows. Every test begins with write, which sets the
 * editor field that the helpers act on, so write must run before mode, type, publish or published.
 * A picker screen is opened from the intent the editor started and driven, and then deliver hands
 * its result back; the editor sees the pick only after that call. Refusal tests compare the size
 * of the posts table before and after publishing to show that nothing was stored.
 */
package ru.brivavia.publications.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.brivavia.domain.publications.Post;
import ru.brivavia.fullscreenimage.FullScreenActivity;
import ru.brivavia.group.list.GroupViewModel;
import ru.brivavia.publications.PostScreens;
import ru.brivavia.publications.post.choose_badge.ChooseBadgeActivity;
import ru.brivavia.publications.post.delegates.TopMenuEnum;
import ru.brivavia.publications.post.delegates.TopMenuItem;
import ru.brivavia.publications.publication.PublicationActivity;
import ru.brivavia.publications.publication.photo.AttachPhotoActivity;
import ru.brivavia.publications.publication.tag.PickTopicActivity;
import ru.brivavia.publications.publication.user.PickUserActivity;
import ru.cherkizovo.R;

public class EditPostActivityTest extends PostScreens {

    /**
     * The editor under test. Each write call replaces it, and so does the edit flow, which reopens
     * it from a post's menu.
     */
    private EditPostActivity editor;

    private void write() {
        write(1);
    }

    /** The editor as the feed's "write" button opens it for the user. */
    private void write(long userId) {
        signIn(userId);
        editor = open(EditPostActivity.Companion.createPost(RuntimeEnvironment.getApplication(), null, null, true, true));
    }

    /**
     * Switches the kind of post by clicking each top-menu entry whose id matches. The item list is
     * read again on every pass, and every matching entry is clicked, not just the first.
     */
    private void mode(TopMenuEnum mode) {
        RecyclerView menu = view(editor, R.id.rvTopMenu);
        for (int i = 0; i < items(menu).size(); i++) {
            if (((TopMenuItem) items(menu).get(i)).getId() == mode) item(menu, i).performClick();
        }
    }

    private void type(int id, String text) {
        ((EditText) view(editor, id)).setText(text);
    }

    /**
     * Clicks the options-menu item with id 0, which these tests use to publish. It does not wait,
     * so callers check toasts, errors or finishing themselves.
     */
    private void publish() {
        shadowOf(editor).clickMenuItem(0);
    }

    /** Publishes and returns the stored post. */
    private JsonObject published() {
        publish();
        await(editor::isFinishing);
        return store.find("posts", store.nextId("posts") - 1);
    }

    /** The post as its own page shows it. */
    private static Post page(JsonObject post) {
        // Opens a fresh page and waits until its list has loaded; the first item is taken as the
        // post.
        PublicationActivity page = open(PublicationActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), post.get("id").getAsLong()));
        RecyclerView list = view(page, R.id.rvPublication);
        await(() -> !items(list).isEmpty());
        return (Post) items(list).get(0);
    }

    /**
     * Sets a date and an hour through two picker dialogs, confirming each before the next opens.
     * The month passed to updateDate is zero-based, so (2030, 4, 20) is 20 May 2030; with hour 18
     * the event test expects 2030-05-20T18:00:00+03:00.
     */
    private void pickDateTime(int dateView, int timeView, int hour) {
        editor.findViewById(dateView).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 4, 20);
        confirmPicker();
        editor.findViewById(timeView).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
        confirmPicker();
    }

    /**
     * These pickers are platform AlertDialogs, not the appcompat dialogs that confirm handles, so
     * they need their own positive-button click. Idling the main looper lets the picked value
     * reach the editor.
     */
    private static void confirmPicker() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPostWithACameraPhotoAndAHashtagIsPublishedAndItsEditKeepsThePhoto() throws Exception {
        write();
        // The attach button starts the photo picker; its intent is kept as the request that
        // deliver answers later.
        editor.findViewById(R.id.ivAttachPhoto).performClick();
        Intent request = awaitStarted();
        AttachPhotoActivity photos = open(request);
        photos.findViewById(R.id.vgTakePicture).performClick();
        byte[] photo = takePhoto(8);
        // The editor has not seen the photo until deliver runs, so the attachment count is checked
        // only after it.
        deliver(editor, request, photos);
        assertEquals(1, items(view(editor, R.id.rvAttachedMedia)).size());

        type(R.id.etText, "Идём всей командой ");
        EditText text = view(editor, R.id.etText);
        // Moves the cursor to the end so the picked hashtag follows the typed text, as the
        // assertion below expects.
        text.setSelection(text.length());
        editor.findViewById(R.id.tvHashtag).performClick();
        request = awaitStarted();
        PickTopicActivity topics = open(request);
        ((EditText) view(topics, R.id.etSearch)).setText("суб");
        RecyclerView found = view(topics, R.id.rvTopics);
        // The topic search answers asynchronously, and its first result is expected to be the
        // topic labelled subbotnik.
        await(() -> !items(found).isEmpty());
        item(found, 0).performClick();
        deliver(editor, request, topics);
        assertEquals("Идём всей командой #subbotnik ", text.getText().toString());

        JsonObject post = published();
        // The editor's result intent carries the new post's id, which must match the stored row.
        assertEquals(post.get("id").getAsLong(), (long) EditPostActivity.Companion.unpackPostId(shadowOf(editor).getResultIntent()));
        assertEquals("subbotnik", post.getAsJsonObject("topics").getAsJsonArray("data").get(0).getAsJsonObject().get("label").getAsString());
        JsonArray files = post.getAsJsonObject("attached_files").getAsJsonArray("data");
        // The store keeps uploaded bytes in blobs by file id, so the camera bytes can be compared
        // exactly.
        assertArrayEquals(photo, store.blobs.get(files.get(0).getAsJsonObject().get("id").getAsLong()));

        PublicationActivity page = open(PublicationActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), post.get("id").getAsLong()));
        RecyclerView list = view(page, R.id.rvPublication);
        await(() -> !items(list).isEmpty());
        // The edit starts from the post's own menu, so the editor it opens answers the page and
        // not the feed.
        item(list, 0).findViewById(R.id.ivMenu).performClick();
        menu(page.getString(R.string.publications_popup_edit));
        request = awaitStarted();
        editor = open(request);
        EditText edited = view(editor, R.id.etText);
        // The editor loads the existing text asynchronously, so that text is awaited before it is
        // replaced.
        await(() -> edited.getText().toString().equals("Идём всей командой #subbotnik "));
        edited.setText("Идём всей командой, сбор в 9:45 #subbotnik");
        publish();
        // The page takes the editor's result and reloads the post, which the next await waits for.
        deliver(page, request, editor);
        await(() -> ((Post) items(list).get(0)).getBodyHtml().contains("9:45"));
        assertEquals(1, ((Post) items(list).get(0)).getAttachedFiles().getAttachment().size());
        // post is the row read before the edit, so these checks expect the store to have changed
        // that same row in place and kept its attached files.
        assertEquals(files, post.getAsJsonObject("attached_files").getAsJsonArray("data"));
        assertEquals("Идём всей командой, сбор в 9:45 #subbotnik", post.get("text").getAsString());
    }

    @Test
    public void thePhotoRemovedInTheEditorsGalleryLeavesTheAttachments() throws Exception {
        write();
        RecyclerView media = view(editor, R.id.rvAttachedMedia);
        // Photos of sizes 8 and 16 give different bytes, so the two attachments can be told apart.
        for (int size : new int[] {8, 16}) {
            editor.findViewById(R.id.ivAttachPhoto).performClick();
            Intent request = awaitStarted();
            AttachPhotoActivity photos = open(request);
            photos.findViewById(R.id.vgTakePicture).performClick();
            takePhoto(size);
            deliver(editor, request, photos);
        }
        // The second attachment is kept before the removal to show that only the first one is
        // gone.
        Object second = items(media).get(1);
        item(media, 0).findViewById(R.id.flHolder).performClick();
        Intent request = awaitStarted();
        FullScreenActivity gallery = open(request);
        // Removing the photo and then pressing back finishes the full-screen gallery with a
        // result, which deliver hands to the editor.
        shadowOf(gallery).clickMenuItem(R.id.action_remove);
        gallery.onBackPressed();
        deliver(editor, request, gallery);
        assertEquals(List.of(second), items(media));
    }

    @Test
    public void anIdeaAnEventAndAPollArePublishedAndShownOnTheirPages() {
        write();
        mode(TopMenuEnum.IDEA);
        type(R.id.etTitle, "Велопарковка у офиса");
        type(R.id.etProblem, "Негде оставить велосипед");
        type(R.id.etSolution, "Поставить стойки во дворе");
        type(R.id.etResults, "Больше сотрудников приедет на велосипеде");
        JsonObject idea = published();
        assertEquals("Поставить стойки во дворе", page(idea).getIdeaData().getSolution());

        // Each kind of post is written in a fresh editor, because write replaces the editor field.
        write();
        mode(TopMenuEnum.EVENT);
        type(R.id.etTitle, "Турнир по настольному теннису");
        type(R.id.etPlace, "Зал на 3 этаже");
        type(R.id.etText, "Записывайтесь у Павла");
        // A start at 18:00 and a finish at 20:00 on the same day give the 120-minute duration that
        // the page check expects.
        pickDateTime(R.id.tvStartDate, R.id.tvStartTime, 18);
        pickDateTime(R.id.tvFinishDate, R.id.tvFinishTime, 20);
        JsonObject event = published();
        assertEquals("2030-05-20T18:00:00+03:00", event.getAsJsonObject("event_data").get("datetime").getAsString());
        Post.EventData shown = page(event).getEventData();
        assertEquals(120, shown.getDurationMinutes());
        assertEquals("Зал на 3 этаже", shown.getLocation());

        write();
        mode(TopMenuEnum.SURVEY);
        type(R.id.etText, "Куда поедем на выезд?");
        // After a single add-option click the test fills the first three children of the options
        // group, so at least three fields must exist by then.
        editor.findViewById(R.id.tvAddPollOption).performClick();
        android.view.ViewGroup options = view(editor, R.id.vgPollOptions);
        String[] places = {"Подмосковье", "Карелия", "Алтай"};
        for (int i = 0; i < 3; i++) ((EditText) options.getChildAt(i)).setText(places[i]);
        editor.findViewById(R.id.cbMultipleChoice).performClick();
        JsonObject poll = published();
        Post.PollData shownPoll = page(poll).getPollData();
        assertEquals("Алтай", shownPoll.getOptions().get(2).getText());
        assertEquals(true, shownPoll.isMultipleChoice());
    }

    @Test
    public void anEventEndingBeforeItStartsIsRefused() {
        write();
        // The row count before publishing; the same count afterwards shows that the refused event
        // was not stored.
        int before = store.table("posts").size();
        mode(TopMenuEnum.EVENT);
        type(R.id.etTitle, "Турнир по настольному теннису");
        pickDateTime(R.id.tvStartDate, R.id.tvStartTime, 20);
        // A finish at 18:00 after a start at 20:00 on the same date must be refused with the
        // choose-time toast.
        pickDateTime(R.id.tvFinishDate, R.id.tvFinishTime, 18);
        publish();
        assertEquals(editor.getString(R.string.edit_post_choose_time), ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.table("posts").size());
    }

    @Test
    public void anAnnouncementTakesItsImageFromTheCamera() throws Exception {
        write();
        mode(TopMenuEnum.ANNOUNCEMENT);
        ImageView preview = view(editor, R.id.ivAnnouncementImage);
        // The placeholder drawable is kept so the await can tell when the camera photo has
        // replaced it.
        Drawable placeholder = preview.getDrawable();
        preview.performClick();
        // The image source is chosen in a list dialog; picking the camera starts the flow that
        // takePhoto plays.
        dialogItem(editor.getString(R.string.edit_post_source_camera));
        byte[] photo = takePhoto(8);
        await(() -> preview.getDrawable() != placeholder);
        type(R.id.etTitle, "Новый офис открыт");
        type(R.id.etText, "С понедельника работаем на Тверской.");
        JsonObject post = published();
        assertEquals("Новый офис открыт", page(post).getTitle());
        String image = post.getAsJsonObject("announcement_images").get("large_image").getAsString();
        // The stored image address ends with the blob id after its last slash, which lets the
        // camera bytes be looked up.
        assertArrayEquals(photo, store.blobs.get(Long.parseLong(image.substring(image.lastIndexOf('/') + 1))));
    }

    @Test
    public void anAwardGoesToThePickedUserWithThePickedBadge() {
        // Signs in as user 4; the award is expected to go to user 3, who is picked below by
        // surname.
        write(4);
        mode(TopMenuEnum.AWARD);
        editor.findViewById(R.id.tvAwardUser).performClick();
        Intent request = awaitStarted();
        PickUserActivity users = open(request);
        RecyclerView list = view(users, R.id.rvUsers);
        await(() -> !items(list).isEmpty());
        for (int i = 0; i < items(list).size(); i++) {
            // Every loaded entry whose text contains the surname is clicked.
            if (items(list).get(i).toString().contains("Сидоров")) item(list, i).performClick();
        }
        deliver(editor, request, users);
        assertEquals("Сидоров Алексей", ((TextView) view(editor, R.id.tvAwardUser)).getText().toString());

        editor.findViewById(R.id.vgBadge).performClick();
        request = awaitStarted();
        ChooseBadgeActivity badges = open(request);
        RecyclerView rewards = view(badges, R.id.rvBadges);
        // The badge list may have no adapter yet, so the adapter is checked before its items are
        // read.
        await(() -> rewards.getAdapter() != null && !items(rewards).isEmpty());
        item(rewards, 0).performClick();
        deliver(editor, request, badges);
        assertEquals("Наставник", ((TextView) view(editor, R.id.tvBadge)).getText().toString());

        type(R.id.etText, "Спасибо за помощь новичкам!");
        publish();
        // Publishing an award first shows a dialog, which must be confirmed before the editor
        // finishes.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        await(editor::isFinishing);
        JsonObject badge = store.find("posts", store.nextId("posts") - 1).getAsJsonObject("attached_badge");
        assertEquals(3, badge.getAsJsonArray("assigned_to").get(0).getAsJsonObject().get("id").getAsLong());
        // Assigning the badge is expected to leave 2 of badge 1 available.
        assertEquals(2, store.find("badges", 1).get("available_amount").getAsInt());
    }

    @Test
    public void aPostGoesToTheGroupChosenInTheEditor() {
        write();
        editor.findViewById(R.id.tvGroup).performClick();
        Intent request = awaitStarted();
        Activity groups = open(request);
        RecyclerView list = view(groups, R.id.rvGroups);
        // The group list also holds entries that are not GroupViewModel, so both the wait and the
        // match look only at groups.
        await(() -> items(list).stream().anyMatch(g -> g instanceof GroupViewModel));
        for (int i = 0; i < items(list).size(); i++) {
            Object g = items(list).get(i);
            if (g instanceof GroupViewModel && ((GroupViewModel) g).getTitle().equals("Клуб бегунов")) item(list, i).performClick();
        }
        deliver(editor, request, groups);
        assertEquals("Клуб бегунов", ((TextView) view(editor, R.id.tvGroup)).getText().toString());
        type(R.id.etText, "Пробежка в субботу в 9:00");
        // The chosen group is expected to be stored on the post with id 1.
        assertEquals(1, published().getAsJsonObject("group").get("id").getAsLong());
    }

    @Test
    public void aRepostCarriesTheSharedPost() {
        signIn(1);
        // The editor is opened as a share of post 30 instead of through write, so signIn is called
        // directly.
        editor = open(EditPostActivity.Companion.sharePost(RuntimeEnvironment.getApplication(), 30, 1, "Хозяйственный отдел"));
        TextView author = view(editor, R.id.tvRepostName);
        // The shared post's author loads asynchronously; once the name shows, the repost is ready
        // to publish.
        await(() -> author.getText().toString().equals("Петрова Мария"));
        type(R.id.etText, "Все на субботник!");
        JsonObject repost = published();
        assertEquals(30, repost.getAsJsonObject("shared_messages").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("Все на субботник!", repost.get("text").getAsString());
    }

    @Test
    public void theEditorRefusesWhatCannotBePublished() {
        write();
        int before = store.table("posts").size();
        publish();
        TextView error = editor.getTvErrorMessage();
        // An empty post gets an inline error instead of a toast, and retry clears it before the
        // next attempt.
        await(() -> error.isShown());
        assertEquals("Публикация не может быть пустой", error.getText().toString());
        editor.findViewById(R.id.btnRetry).performClick();

        mode(TopMenuEnum.SURVEY);
        type(R.id.etText, "Куда поедем на выезд?");
        publish();
        // A poll with text but no options shows a different inline error, matched by a word from
        // its message.
        await(() -> error.isShown() && error.getText().toString().contains("вариант"));
        editor.findViewById(R.id.btnRetry).performClick();

        mode(TopMenuEnum.ANNOUNCEMENT);
        publish();
        // An announcement without an image and an award without a recipient are refused with
        // toasts instead.
        assertEquals(editor.getString(R.string.edit_post_choose_image), ShadowToast.getTextOfLatestToast());
        mode(TopMenuEnum.AWARD);
        publish();
        assertEquals(editor.getString(R.string.edit_post_choose_award), ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.table("posts").size());
    }
}
