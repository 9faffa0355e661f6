/*
 * Exercises the group screens against the test store's seeded data, where group 1 is open, group 2
 * is closed and group 3 is hidden. Screens are read and tapped by their text. texts walks a view
 * tree, find returns the first TextView showing a text, row climbs to the RecyclerView item
 * holding it, and click climbs to a clickable ancestor. Each test signs in, starts an activity,
 * waits for loaded text, acts, then checks both the screen and the store's members and requests
 * arrays. Child activities are opened from captured intents, and their results are handed back by
 * hand.
 */
package ru.brivavia.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.brivavia.AppTest;
import ru.brivavia.group.list.GroupsListActivity;
import ru.brivavia.group.modify.ModifyGroupActivity;
import ru.brivavia.group.modify.addparticipant.AddParticipantActivity;
import ru.brivavia.main.search.SearchActivity;
import ru.brivavia.main.search.SearchAdapter;
import ru.brivavia.publications.post.EditPostActivity;
import ru.cherkizovo.R;

public class GroupsTest extends AppTest {

    /**
     * The running Robolectric application, used to build intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The texts of the views under this one, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view's own text comes before its children's, making this a depth-first pre-order walk.
        // Views that are neither TextView nor ViewGroup contribute nothing.
        if (view instanceof TextView) texts.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one exactly; returns
     * null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row showing this text. */
    static View row(Activity activity, String text) {
        // The text must be on screen inside a RecyclerView item, since a null result from find
        // makes the climb below throw NullPointerException.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps what shows this text, as a finger on it would. */
    public static void click(Activity activity, String text) {
        // A missing text fails with the screen's texts listed. Otherwise the tap goes to the first
        // clickable view at or above the text.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text + " in " + texts(activity));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private List<Long> ids(long groupId, String key) {
        List<Long> ids = new ArrayList<>();
        // Reads a JSON array field of the stored group record; for example, ids(2, "requests")
        // lists the users waiting to join group 2.
        for (JsonElement e : store.find("groups", groupId).getAsJsonArray(key)) ids.add(e.getAsLong());
        return ids;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void allGroupsShowOpenAndClosedOnesAndJoiningFromTheListIsStoredAsMembershipOrRequest() {
        signIn(5);
        GroupsListActivity list = start(GroupsListActivity.class, GroupsListActivity.Companion.forOpenGroup(app));
        ((ViewPager2) view(list, R.id.viewPager)).setCurrentItem(1, false);
        // The pager above is switched, without animation, to index 1, the page listing all groups.
        await(() -> texts(list).contains("Совет по качеству"));
        assertTrue(texts(list).contains("Клуб бегунов"));
        // Hidden group 3 stays out of a non-member's list.
        assertFalse(texts(list).contains("Руководители"));
        // For user 5, the row menu button on open group 1 adds a membership. The same button on
        // closed group 2 only files a request.
        row(list, "Клуб бегунов").findViewById(R.id.ivMenuButton).performClick();
        await(() -> ids(1, "members").contains(5L));
        row(list, "Совет по качеству").findViewById(R.id.ivMenuButton).performClick();
        await(() -> ids(2, "requests").contains(5L));
        assertFalse(ids(2, "members").contains(5L));
    }

    @Test
    public void myGroupsIncludeTheHiddenOneIAmInMarkedAsSuchAndSearchFindsGroups() {
        signIn(1);
        GroupsListActivity list = start(GroupsListActivity.class, GroupsListActivity.Companion.forOpenGroup(app));
        await(() -> texts(list).contains("Руководители"));
        // The closed-group marker shows on hidden group 3 and stays gone on open group 1.
        assertEquals(View.VISIBLE, row(list, "Руководители").findViewById(R.id.ivClosedGroup).getVisibility());
        assertEquals(View.GONE, row(list, "Клуб бегунов").findViewById(R.id.ivClosedGroup).getVisibility());
        ((androidx.appcompat.widget.Toolbar) view(list, R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_menu_search, 0);
        // The search view opens through the toolbar menu action above, as a tap on it would.
        com.search.material.library.MaterialSearchView search = view(list, R.id.searchView);
        // The upper-case fragment still finds group 2's title, so matching ignores case and needs
        // only part of the title.
        search.setQuery("КАЧЕСТВ", true);
        await(() -> texts(search).contains("Совет по качеству"));
        assertFalse(texts(search).contains("Клуб бегунов"));
    }

    @Test
    public void anotherUsersGroupsLeaveOutHiddenOnesIAmNotIn() {
        signIn(5);
        GroupsListActivity list = start(GroupsListActivity.class, GroupsListActivity.Companion.forViewingUserGroups(app, 1L));
        await(() -> texts(list).contains("Клуб бегунов"));
        // Viewing user 1's groups as user 5 lists open group 1 but neither group 3 nor group 2.
        assertFalse(texts(list).contains("Руководители"));
        assertFalse(texts(list).contains("Совет по качеству"));
    }

    @Test
    public void aGroupCreatedInTheAppIsStoredAndOpensWithItsCreatorAsMember() {
        signIn(1);
        GroupsListActivity list = start(GroupsListActivity.class, GroupsListActivity.Companion.forOpenGroup(app));
        shadowOf(list).clickMenuItem(R.id.action_create);
        ModifyGroupActivity form = open(awaitStarted());
        view(form, R.id.btnSave).performClick();
        // Saving the empty form shows the need-filling error instead of creating a group.
        assertTrue(texts(form).contains(form.getString(R.string.group_create_error_need_filling)));
        ((EditText) view(form, R.id.etTitle)).setText("Шахматный клуб");
        ((EditText) view(form, R.id.etDescription)).setText("Играем по пятницам");
        view(form, R.id.vgGroupType).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second type in the list, which the store later records as hidden.
        types.getListView().performItemClick(null, 1, 1);
        view(form, R.id.tvAddParticipants).performClick();
        Intent picking = awaitStarted();
        AddParticipantActivity pick = open(picking);
        await(() -> texts(pick).contains("Кузнецова Анна"));
        click(pick, "Кузнецова Анна");
        view(pick, R.id.vgAddParticipants).performClick();
        // The picker was built separately, so its result is handed to the form under the intent
        // that started it.
        shadowOf(form).receiveResult(picking, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        view(form, R.id.btnSave).performClick();
        await(() -> store.find("groups", 4) != null);
        assertEquals("hidden", store.find("groups", 4).get("type").getAsString());
        GroupActivity page = open(awaitStarted());
        // The creator comes first in the members array, followed by the picked user 4.
        assertEquals(List.of(1L, 4L), ids(4, "members"));
        // getTitle returns a CharSequence, so contentEquals compares it by content.
        await(() -> "Шахматный клуб".contentEquals(page.getSupportActionBar().getTitle()));
        assertEquals("Играем по пятницам", text(page, R.id.tvDescription));
        // Member counts are checked by their leading number only; the rest of the label is not
        // compared.
        assertTrue(text(page, R.id.tvMembers).startsWith("2 "));
        GroupsListActivity again = start(GroupsListActivity.class, GroupsListActivity.Companion.forOpenGroup(app));
        await(() -> texts(again).contains("Шахматный клуб"));
    }

    @Test
    public void groupPageShowsMembersAndDocumentsAndLeavingIsStored() {
        signIn(1);
        GroupActivity page = start(GroupActivity.class, GroupActivity.Companion.createIntent(app, 1L));
        await(() -> text(page, R.id.tvDescription).equals("Бегаем вместе по субботам в парке."));
        assertTrue(text(page, R.id.tvMembers).startsWith("3 "));
        // User 1 is already a member of group 1, so the join button is hidden.
        assertEquals(View.GONE, view(page, R.id.btnJoin).getVisibility());
        ViewPager tabs = view(page, R.id.vpGroup);
        tabs.setCurrentItem(1);
        await(() -> texts(tabs).containsAll(List.of("Петрова Мария", "Сидоров Алексей")));
        // The follow button on this member's row carries the unfollow label.
        assertEquals(page.getString(R.string.main_contacts_unfollow), ((TextView) row(page, "Петрова Мария").findViewById(R.id.tvFollow)).getText().toString());
        tabs.setCurrentItem(2);
        await(() -> texts(tabs).containsAll(List.of("Маршруты", "Правила клуба.txt", "Как начать бегать")));
        shadowOf(page).clickMenuItem(R.id.action_leave);
        // Leaving removes user 1 from the stored members, brings the join button back and puts
        // group id 1 in the result intent as removed.
        await(() -> !ids(1, "members").contains(1L));
        await(() -> view(page, R.id.btnJoin).getVisibility() == View.VISIBLE);
        assertEquals(Long.valueOf(1), GroupActivity.Companion.unpackGroupRemoved(shadowOf(page).getResultIntent()));
    }

    /** The users to pick from come from the main area's UserService.getAllUsers. */
    @Test
    public void participantsPickedOnTheGroupPageAreAddedToIt() {
        signIn(1);
        GroupActivity page = start(GroupActivity.class, GroupActivity.Companion.createIntent(app, 1L));
        ViewPager tabs = view(page, R.id.vpGroup);
        // The tabs get their adapter only after the group loads, so switching tabs waits for it.
        await(() -> tabs.getAdapter() != null);
        tabs.setCurrentItem(1);
        await(() -> texts(tabs).contains("Петрова Мария"));
        view(page, R.id.fabGroup).performClick();
        Intent picking = awaitStarted();
        AddParticipantActivity pick = open(picking);
        await(() -> texts(pick).contains("Кузнецова Анна"));
        // Users already in the group are left out of the picker.
        assertFalse(texts(pick).contains("Петрова Мария"));
        click(pick, "Кузнецова Анна");
        view(pick, R.id.vgAddParticipants).performClick();
        shadowOf(page).receiveResult(picking, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        await(() -> ids(1, "members").contains(4L));
        await(() -> texts(tabs).contains("Кузнецова Анна"));
        // Three members plus the picked one make the count 4.
        assertTrue(text(page, R.id.tvMembers).startsWith("4 "));
    }

    /** The people found come from the main area's SearchService. */
    @Test
    public void peopleFoundInSearchAreListedAndOpenTheirProfiles() {
        signIn(1);
        SearchActivity search = start(SearchActivity.class, SearchActivity.Companion.createIntent(app));
        ((EditText) view(search, R.id.etSearch)).setText("Кузнецова");
        ViewPager tabs = view(search, R.id.vpSearch);
        // The people results live in the fragment at SearchAdapter.PEOPLE, so only that fragment's
        // view is searched.
        View people = ((SearchAdapter) tabs.getAdapter()).getItem(SearchAdapter.PEOPLE).getView();
        await(() -> texts(people).contains("Кузнецова Анна"));
        click(search, "Кузнецова Анна");
        // The profile intent carries the found user's id 4 under EXTRA_USER_ID.
        assertEquals(4L, awaitStarted().getLongExtra("EXTRA_USER_ID", 0));
    }

    @Test
    public void joiningOnTheGroupPageTakesMeIntoAnOpenGroupButOnlyRequestsAClosedOne() {
        signIn(5);
        GroupActivity open = start(GroupActivity.class, GroupActivity.Companion.createIntent(app, 1L));
        await(() -> text(open, R.id.tvMembers).startsWith("3 "));
        view(open, R.id.btnJoin).performClick();
        // Joining open group 1 raises the count from 3 to 4 and hides the button.
        await(() -> text(open, R.id.tvMembers).startsWith("4 "));
        assertTrue(ids(1, "members").contains(5L));
        assertEquals(View.GONE, view(open, R.id.btnJoin).getVisibility());
        GroupActivity closed = start(GroupActivity.class, GroupActivity.Companion.createIntent(app, 2L));
        await(() -> text(closed, R.id.tvMembers).startsWith("2 "));
        view(closed, R.id.btnJoin).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Closed group 2 only stores a request: a toast confirms it, the requests array holds just
        // user 5, and the join button stays.
        assertEquals(closed.getString(R.string.group_join_requested), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(5L), ids(2, "requests"));
        assertEquals(View.VISIBLE, view(closed, R.id.btnJoin).getVisibility());
    }

    @Test
    public void aHiddenGroupShowsItsDocumentsOnlyToMembers() {
        signIn(2);
        GroupActivity page = start(GroupActivity.class, GroupActivity.Companion.createIntent(app, 3L));
        await(() -> text(page, R.id.tvMembers).startsWith("2 "));
        ViewPager tabs = view(page, R.id.vpGroup);
        tabs.setCurrentItem(2);
        // User 2 is not a member of hidden group 3, so the documents tab shows its private-state
        // view instead of the files.
        await(() -> tabs.findViewById(R.id.vgPrivateState) != null && tabs.findViewById(R.id.vgPrivateState).getVisibility() == View.VISIBLE);
        assertFalse(texts(tabs).contains("План на квартал.txt"));
    }

    @Test
    public void textOrFilesSharedFromAnotherAppLandInTheChosenGroupsEditor() {
        signIn(1);
        // Builds the share intent another app would send, aimed at the groups list.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, GroupsListActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Забег переносится на воскресенье");
        GroupsListActivity list = start(GroupsListActivity.class, send);
        await(() -> texts(list).contains("Клуб бегунов"));
        click(list, "Клуб бегунов");
        Intent editor = awaitStarted();
        assertEquals(EditPostActivity.class.getName(), editor.getComponent().getClassName());
        EditPostActivity post = open(editor);
        // The shared text arrives prefilled in the post editor for the chosen group.
        await(() -> texts(post).contains("Забег переносится на воскресенье"));
        ArrayList<android.net.Uri> files = new ArrayList<>(List.of(android.net.Uri.parse("content://files/1"), android.net.Uri.parse("content://files/2")));
        GroupsListActivity many = start(GroupsListActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, GroupsListActivity.class)
                .setType("application/pdf").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        await(() -> texts(many).contains("Клуб бегунов"));
        click(many, "Клуб бегунов");
        // A multi-file share passes the same URI list on to the editor under the documents extra.
        assertEquals(files, awaitStarted().getParcelableArrayListExtra("ru.cherkizovo.extra.DOCUMENTS"));
    }

    @Test
    public void aTextFileSharedFromAnotherAppLandsInTheEditorAsADocument() {
        signIn(1);
        android.net.Uri file = android.net.Uri.parse("content://files/3");
        // A single stream with a text type is treated as a file rather than as text, and it
        // reaches the editor under the single-document extra.
        GroupsListActivity list = start(GroupsListActivity.class, new Intent(Intent.ACTION_SEND).setClass(app, GroupsListActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, file));
        await(() -> texts(list).contains("Клуб бегунов"));
        click(list, "Клуб бегунов");
        assertEquals(file, awaitStarted().getParcelableExtra("ru.cherkizovo.extra.DOCUMENT"));
    }

    @Test
    public void publishingOffersOnlyGroupsIMayPostInAndRepostingOpensTheEditorForTheChosenOne() {
        signIn(1);
        GroupsListActivity list = start(GroupsListActivity.class, GroupsListActivity.Companion.forPublishInGroup(app));
        await(() -> texts(list).contains("Клуб бегунов"));
        // Hidden group 3 is not offered here for posting by user 1.
        assertFalse(texts(list).contains("Руководители"));
        click(list, "Клуб бегунов");
        // In publish mode the choice is returned, not opened: RESULT_OK with group id 1, and the
        // list finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(1L, shadowOf(list).getResultIntent().getLongExtra("extra.GROUP_ID", 0));
        assertTrue(list.isFinishing());
        GroupsListActivity repost = start(GroupsListActivity.class, GroupsListActivity.Companion.forRepostInGroup(app, 7L));
        await(() -> texts(repost).contains("Руководители"));
        click(repost, "Руководители");
        Intent editor = awaitStarted();
        assertEquals(7L, editor.getLongExtra("ru.cherkizovo.extra.SHARED_POST_ID", 0));
        // In repost mode the tap opens the editor directly, with shared post id 7 and the chosen
        // group id 3.
        assertEquals(3L, editor.getLongExtra("ru.cherkizovo.extra.GROUP_ID", 0));
    }
}
