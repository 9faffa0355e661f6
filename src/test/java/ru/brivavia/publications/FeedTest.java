/*
 * Drives the feed tab of the main screen and the screens it leads to against the store's seeded
 * posts: ordering and filtering, feed type and paging, likes, sharing, polls, hiding and deleting,
 * stories, poll voters, the video player and tag lists. openFeed() signs in, opens MainActivity
 * and keeps it in main; the helpers read Post items from the feed list's DelegationAdapter and
 * check results against the store's JSON. Taps go through click(), which idles past the debounce,
 * and popup entries through choose().
 */
package ru.brivavia.publications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import ru.brivavia.AppTest;
import ru.brivavia.base.DelegationAdapter;
import ru.brivavia.deeplinks.DeeplinksActivity;
import ru.brivavia.domain.publications.Post;
import ru.brivavia.main.MainActivity;
import ru.brivavia.publications.by_label.PublicationsListByLabelActivity;
import ru.brivavia.publications.media.MediaPlayerActivity;
import ru.cherkizovo.R;

/** The feed tab and the screens reached from it, against the stand-in's seeded posts. */
public class FeedTest extends AppTest {

    /**
     * The main screen of the last openFeed() call; tests that open other screens hold those in
     * locals.
     */
    private Activity main;

    @Test
    public void feedShowsPostsOfSeveralKindsStoriesAndHeadTagsThatFilterIt() {
        RecyclerView rv = openFeed(1);
        // Recommended comes first: the most liked posts.
        assertEquals(List.of(2L, 1L, 9L, 4L, 3L), ids(rv).subList(0, 5));
        // Paired with the five ids checked above: post 2 is a poll, 1 and 9 messages, 4 an idea
        // and 3 a publisher event.
        assertEquals(List.of(Post.MessageType.POLL, Post.MessageType.MESSAGE, Post.MessageType.MESSAGE,
                Post.MessageType.IDEA, Post.MessageType.PUBLISHEREVENT), posts(rv).subList(0, 5).stream()
                .map(Post::getMessageType).collect(Collectors.toList()));
        // Two stories show in their own list.
        assertEquals(2, ((RecyclerView) view(main, R.id.rvStories)).getAdapter().getItemCount());
        LinearLayout tags = view(main, R.id.llTags);
        // The head tag row's first child is the tag that the next tap uses.
        assertEquals("Спорт", ((TextView) tags.getChildAt(0)).getText().toString());

        tags.getChildAt(0).performClick();
        // Filtering by that tag leaves only posts 1, 10 and 7, in that order.
        await(() -> ids(rv).equals(List.of(1L, 10L, 7L)));
    }

    @Test
    public void aChosenFeedTypeIsStoredAndItsNextPageComesOnScroll() {
        RecyclerView rv = openFeed(1);
        // Row 0's name view opens the feed-type menu from which choose() picks the "all" entry.
        item(rv, 0).findViewById(R.id.tvName).performClick();
        choose(main.getString(R.string.publications_all));
        // The list has switched once post 10 leads and at least five posts are in.
        await(() -> ids(rv).size() >= 5 && ids(rv).get(0) == 10L);
        // The choice is stored on user 1 as "AllPublic".
        assertEquals("AllPublic", store.find("users", 1).get("default_feed_type").getAsString());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Scrolling to the end loads the next page, giving posts 10 down to 1 in order.
        await(() -> ids(rv).equals(List.of(10L, 9L, 8L, 7L, 6L, 5L, 4L, 3L, 2L, 1L)));
    }

    @Test
    public void aLikeTappedTwiceIsStoredAndTakenBack() throws InterruptedException {
        RecyclerView rv = openFeed(1);
        click(item(rv, 9L), R.id.tvLikesCount);
        // The first tap adds user 1 to post 9's likers and its count shows 2.
        await(() -> likedBy(9, 1) && likesText(rv, 9L).equals("2"));
        waitOutDebounce();
        click(item(rv, 9L), R.id.tvLikesCount);
        // The second tap takes the like back, so both store and row return to 1.
        await(() -> !likedBy(9, 1) && likesText(rv, 9L).equals("1"));
        assertEquals(1, store.find("posts", 9).getAsJsonObject("likes").get("count").getAsInt());
    }

    @Test
    public void aPostSentToAChatCarriesItsLink() {
        RecyclerView rv = openFeed(1);
        click(item(rv, 2L), R.id.ivShare);
        choose(main.getString(R.string.publication_share_to_chat));
        // The shared text is the post's details link under the store's base URL.
        assertEquals(store.baseUrl() + "/UserItems/Details/2", awaitStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anAddedOptionAndAVoteAreStoredAndARevoteChangesIt() {
        RecyclerView rv = openFeed(1);
        ((EditText) item(rv, 2L).findViewById(R.id.etLogin)).setText("Дома");
        // Sending the typed text adds a fourth option to poll 2.
        click(item(rv, 2L), R.id.ivSend);
        // Both the stored poll and the row's option list must reach four options.
        await(() -> store.find("posts", 2).getAsJsonObject("poll_data").getAsJsonArray("options").size() == 4
                && ((RecyclerView) item(rv, 2L).findViewById(R.id.rvPollAnswers)).getAdapter().getItemCount() == 4);

        // Tapping option 0 votes there and blocks further voting on the post.
        click(option(rv, 2L, 0), 0);
        await(() -> voters(2, 0).contains(1L) && ((Post) adapter(rv).getItems().get(pos(rv, 2L))).isVotingBlocked());

        click(item(rv, 2L), R.id.ivMenu);
        choose(main.getString(R.string.publication_revote));
        // Revoting removes user 1's vote from option 0 and unblocks the poll.
        await(() -> !voters(2, 0).contains(1L) && !((Post) adapter(rv).getItems().get(pos(rv, 2L))).isVotingBlocked());
        click(option(rv, 2L, 2), 0);
        await(() -> voters(2, 2).equals(List.of(1L)));
        // Option 0 keeps its other voters, users 2 and 4, in stored order.
        assertEquals(List.of(2L, 4L), voters(2, 0));
    }

    @Test
    public void hiddenAndDeletedPostsAreGoneFromLaterLists() {
        RecyclerView rv = openFeed(1);
        click(item(rv, 1L), R.id.ivMenu);
        choose(main.getString(R.string.feed_popup_hide));
        // A hidden post stays among the adapter's items, marked hidden, which is why pos() still
        // finds it while ids() leaves it out.
        await(() -> ((Post) adapter(rv).getItems().get(pos(rv, 1L))).isHidden());
        // From the hidden post's row: hide all of its author's posts.
        assertEquals("Скрыть все публикации пользователя Петрова Мария", text(item(rv, 1L), R.id.hidePostByUser));
        click(item(rv, 1L), R.id.hidePostByUser);
        // Hiding the author removes every post of user 2 from the items, while post 2 stays.
        await(() -> posts(rv).stream().noneMatch(p -> p.getAuthor().getId() == 2L) && ids(rv).contains(2L));

        click(item(rv, 9L), R.id.ivMenu);
        choose(main.getString(R.string.publications_popup_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm dialog, post 9 leaves the list and the store.
        await(() -> !ids(rv).contains(9L));
        assertEquals(null, store.find("posts", 9));

        RecyclerView later = openFeed(1);
        later.scrollToPosition(later.getAdapter().getItemCount() - 1);
        // A fresh feed, scrolled to its end, lists exactly these seven: post 1 of the hidden
        // author and the deleted post 9 are gone.
        await(() -> ids(later).equals(List.of(2L, 4L, 3L, 10L, 8L, 7L, 5L)));
    }

    @Test
    public void storiesStepForwardAreLikedAndMarkedViewed() throws InterruptedException {
        openFeed(1);
        RecyclerView stories = view(main, R.id.rvStories);
        // Tapping the first story starts the story screen, which opens on post 6 as the likes
        // below show.
        stories.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A story's timer then runs only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
        // open() builds the started intent into a live activity.
        Activity story = open(awaitStarted());
        assertEquals("Переезд в новый офис", text(story, R.id.textViewTitle));
        click(story.findViewById(R.id.tvLikesCount), 0);
        // Liking the story stores user 1 among post 6's likers; the second tap takes it back.
        await(() -> likedBy(6, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tap gate opens again after a frame
        click(story.findViewById(R.id.tvLikesCount), 0);
        await(() -> !likedBy(6, 1));

        story.findViewById(R.id.relativeLayoutNext).performClick();
        // Next moves to the second story, post 7, and marks post 6 viewed by one user.
        assertEquals("Новое расписание спортзала", text(story, R.id.textViewTitle));
        await(() -> store.find("posts", 6).has("viewed_by")
                && store.find("posts", 6).getAsJsonArray("viewed_by").size() == 1);

        // Next on the last story closes the screen and marks that story viewed too. The main
        // thread is left still, so the story's timer doesn't step on again.
        story.findViewById(R.id.relativeLayoutNext).performClick();
        // Next on the last story finishes the screen.
        assertTrue(story.isFinishing());
        // Waits with plain sleeps, up to 100 × 50 ms = 5 s, rather than through the main looper,
        // for post 7's viewed_by.
        for (int i = 0; i < 100 && !store.find("posts", 7).has("viewed_by"); i++) Thread.sleep(50);
        assertTrue(store.find("posts", 7).has("viewed_by"));
    }

    @Test
    public void pollDetailsShowTheVotesAndAnOptionsVoters() {
        RecyclerView rv = openFeed(1);
        // The poll row's details view opens the poll details screen.
        click(item(rv, 2L), R.id.llDetails);
        Activity details = open(awaitStarted());
        RecyclerView options = view(details, R.id.rvPoll);
        assertEquals(3, options.getAdapter().getItemCount());
        View first = options.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("В ресторане", text(first, R.id.tvText));
        // Option 0 shows its text and its two votes.
        assertEquals("2 голоса", text(first, R.id.tvVotes));

        first.performClick();
        // Tapping an option opens its voters list, which loads two users.
        Activity voters = open(awaitStarted());
        RecyclerView list = view(voters, R.id.rvPoll);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(texts(list).contains("Петрова Мария"));
        assertTrue(texts(list).contains("Кузнецова Анна"));
    }

    @Test
    public void aVideoAttachmentOpensInThePlayerAndPlaysTheServedFile() {
        RecyclerView rv = openFeed(1);
        // Post 8 is on a later page, so the list is scrolled to its end first.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        await(() -> ids(rv).contains(8L));
        RecyclerView files = item(rv, 8L).findViewById(R.id.filesAttachments);
        // The first attachment of post 8 is a video, opened in MediaPlayerActivity.
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = awaitStarted();
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        MediaPlayerActivity player = open(intent);
        // The player's current item is the served file's URL.
        assertEquals(Uri.parse(store.baseUrl() + "/files/meeting.mp4"),
                player.getPlayer().getCurrentMediaItem().playbackProperties.uri);
        // The served clip is a second long: it is playing, or has played to its end.
        await(() -> player.getPlayer().isPlaying() || player.getPlayer().getPlaybackState() == Player.STATE_ENDED);
        // The wait passes on playing or ended; either way getPlayerError() must still be null.
        assertEquals(null, player.getPlayer().getPlayerError());
    }

    @Test
    public void aPlayerLeftAndResumedHoldsTheVideoOnce() {
        signIn(1);
        // The player starts directly with post id "8", the file URL, null and a token issued for
        // user 1; setup() runs it to resumed.
        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class,
                MediaPlayerActivity.Companion.show(RuntimeEnvironment.getApplication(), "8",
                        store.baseUrl() + "/files/meeting.mp4", null, store.issueToken(1))).setup();
        await(() -> player.get().getPlayer().isPlaying() || player.get().getPlayer().getPlaybackState() == Player.STATE_ENDED);
        // After pause, stop, restart and resume the playlist must still hold one item, not a
        // second copy.
        player.pause().stop().restart().resume();
        await(() -> player.get().getPlayer().isPlaying() || player.get().getPlayer().getPlaybackState() == Player.STATE_ENDED);
        assertEquals(1, player.get().getPlayer().getMediaItemCount());
    }

    @Test
    public void aTagLinkListsThePostsWithThatTag() {
        signIn(1);
        // A deep link to /Tags/sport goes through DeeplinksActivity, which starts the tag list.
        Robolectric.buildActivity(DeeplinksActivity.class,
                DeeplinksActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), Uri.parse(store.baseUrl() + "/Tags/sport")))
                .setup();
        Activity tag = open(awaitStarted());
        // The tag list titles itself with "#" and the tag.
        assertEquals("#sport", ((androidx.appcompat.app.AppCompatActivity) tag).getSupportActionBar().getTitle().toString());
        RecyclerView rv = view(tag, R.id.rvPublications);
        await(() -> ids(rv).equals(List.of(10L, 7L, 1L)));
    }

    @Test
    public void aPostListLikesComplainsAndDeletes() {
        signIn(4);
        // The tag list also starts from an ACTION_VIEW intent whose data is the tag path; here it
        // runs for user 4.
        Activity tag = Robolectric.buildActivity(PublicationsListByLabelActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("/sport"))).setup().get();
        RecyclerView rv = view(tag, R.id.rvPublications);
        await(() -> ids(rv).equals(List.of(10L, 7L, 1L)));
        click(item(rv, 7L), R.id.tvLikesCount);
        // User 4's like gives post 7 one like.
        await(() -> likedBy(7, 4) && likesText(rv, 7L).equals("1"));

        click(item(rv, 1L), R.id.ivMenu);
        choose(tag.getString(R.string.publication_complain));
        Activity complaint = open(awaitStarted());
        // The complaint screen's first option is picked, then sent.
        click(((RecyclerView) view(complaint, R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView, R.id.rbOption);
        click(complaint.findViewById(R.id.btnEnter), 0);
        await(() -> store.table("complaints").size() == 1);
        // Exactly one complaint is stored, with reason "spam".
        assertEquals("spam", store.table("complaints").get(0).get("reason").getAsString());

        click(item(rv, 10L), R.id.ivMenu);
        choose(tag.getString(R.string.publications_popup_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ids(rv).equals(List.of(7L, 1L)));
        // User 4 deletes post 10; the list drops it and the store no longer has it.
        assertEquals(null, store.find("posts", 10));
    }

    // --- helpers ---

    private RecyclerView openFeed(long userId) {
        // Signs in, then builds MainActivity to resumed and keeps it in main.
        signIn(userId);
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        // The feed's list can come after setup(), so it is waited for before view() reads it.
        await(() -> main.findViewById(R.id.rvPublications) != null);
        RecyclerView rv = view(main, R.id.rvPublications);
        // Returns only once at least one post has loaded.
        await(() -> !posts(rv).isEmpty());
        return rv;
    }

    private static DelegationAdapter adapter(RecyclerView rv) {
        return (DelegationAdapter) rv.getAdapter();
    }

    /**
     * The adapter's items are not all posts; only Post items are kept, in adapter order.
     */
    private static List<Post> posts(RecyclerView rv) {
        List<Post> posts = new ArrayList<>();
        for (Object o : adapter(rv).getItems()) if (o instanceof Post) posts.add((Post) o);
        return posts;
    }

    private static List<Long> ids(RecyclerView rv) {
        // Hidden posts stay in the adapter, so they are filtered out here.
        return posts(rv).stream().filter(p -> !p.isHidden()).map(Post::getId).collect(Collectors.toList());
    }

    /**
     * Returns the adapter index, counting non-post items, so it works as a position; throws
     * AssertionError when the post isn't loaded.
     */
    private static int pos(RecyclerView rv, long postId) {
        List<Object> items = adapter(rv).getItems();
        for (int i = 0; i < items.size(); i++) if (items.get(i) instanceof Post && ((Post) items.get(i)).getId() == postId) return i;
        throw new AssertionError("no post " + postId);
    }

    /** The row at an adapter position, scrolled into view; laid out at once, so no answer comes in between. */
    private static View item(RecyclerView rv, int position) {
        return PostScreens.item(rv, position);
    }

    private static View item(RecyclerView rv, long postId) {
        // The position comes from pos(), so this can be a hidden post's row.
        return item(rv, pos(rv, postId));
    }

    private static View option(RecyclerView rv, long postId, int index) {
        // The option's holder must be laid out: findViewHolderForAdapterPosition returns null
        // otherwise and this throws NullPointerException.
        RecyclerView options = item(rv, postId).findViewById(R.id.rvPollAnswers);
        return options.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Taps a view (or one inside it), then lets the tap's debounce time pass. */
    private static void click(View root, int id) {
        (id == 0 ? root : root.findViewById(id)).performClick();
        // One second of main-looper time covers the debounce after each tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks an entry of the popup menu on screen. */
    private static void choose(String title) {
        // Idles first so the popup opened by the previous tap is shown.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup window's content holds the menu entries in a ListView, found
        // depth-first.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                // No row view is passed; position and id are both i.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails naming the title when no entry has it.
        throw new AssertionError("no menu entry " + title);
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first, the view itself before its children; returns null when nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Unlike MainScreenTest.texts, this one doesn't skip hidden views.
     */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return texts;
    }

    private static String likesText(RecyclerView rv, long postId) {
        return text(item(rv, postId), R.id.tvLikesCount);
    }

    private boolean likedBy(long postId, long userId) {
        // Looks for userId among likes.users; the post must still be in the store.
        for (JsonElement u : store.find("posts", postId).getAsJsonObject("likes").getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsLong() == userId) return true;
        }
        return false;
    }

    private List<Long> voters(long postId, int option) {
        // Votes are at poll_data.options[option].votes.data, read as ids in stored order.
        JsonArray data = store.find("posts", postId).getAsJsonObject("poll_data").getAsJsonArray("options").get(option)
                .getAsJsonObject().getAsJsonObject("votes").getAsJsonArray("data");
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : data) ids.add(e.getAsLong());
        return ids;
    }
}
