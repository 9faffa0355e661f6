/*
 * Drives the chat screens through Robolectric as signed-in users and checks the chat records the
 * app writes to the store. A private chat and a note to self are created by their first message. A
 * group chat is created, renamed and left, and an admin's info screen is compared with a plain
 * member's. Each step clicks a view and then opens the intent the previous activity started, so
 * the steps must run in order. The app finishes its work asynchronously, so the tests use await
 * before reading screens or stored rows.
 */
package ru.brivavia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import ru.brivavia.chat.chats.SingleChatActivity;
import ru.brivavia.chat.chats.info.ChatInfoActivity;
import ru.brivavia.chat.chats.select.SelectGroupPeopleActivity;
import ru.brivavia.chat.edit.EditGroupChatActivity;
import ru.brivavia.chat.new_chat.NewChatActivity;
import ru.brivavia.domain.messenger.ChatUser;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.cherkizovo.R;

public class GroupChatTest extends ChatTestBase {

    /**
     * Returns the adapter position of the ChatUser row with the given id, or -1 if there is none;
     * other items are skipped. Callers wait for a position above 0 because row 0 is the entry that
     * starts group creation, as the group test shows by clicking it.
     */
    private static int userRow(List<Object> items, long userId) {
        for (int i = 0; i < items.size(); i++) if (items.get(i) instanceof ChatUser && ((ChatUser) items.get(i)).getId() == userId) return i;
        return -1;
    }

    /**
     * A toolbar tap starts the info screen, and the intent is taken from the chat's shadow and
     * opened. Call this before any other started intent of the chat is consumed.
     */
    private ChatInfoActivity openInfo(SingleChatActivity chat) {
        view(chat, R.id.toolbar).performClick();
        return open(shadowOf(chat).getNextStartedActivity());
    }

    /**
     * Looked up through the app module's R class, unlike the other views. It can be null until the
     * info page is laid out, which is why the waits check for null first.
     */
    private static RecyclerView people(ChatInfoActivity info) {
        return info.findViewById(ru.brivavia.app.R.id.rvUsers);
    }

    /**
     * Used both to create a group and to rename one, since both flows use EditGroupChatActivity.
     */
    private static void save(EditGroupChatActivity edit, String name) {
        ((EditText) view(edit, R.id.etGroupName)).setText(name);
        shadowOf(edit).clickMenuItem(R.id.action_group_save);
    }

    /**
     * Returns the first stored chat whose title equals the given one, or null. A JSON-null title
     * becomes null before the comparison, so it never matches and getAsString is never called on
     * it.
     */
    private JsonObject chatTitled(String title) {
        return store.where("chats", c -> title.equals(c.get("title").isJsonNull() ? null : c.get("title").getAsString())).stream().findFirst().orElse(null);
    }

    @Test
    public void aChatWithAColleagueStartsWithTheFirstMessage() throws Exception {
        signInToChat(1);
        NewChatActivity newChat = Robolectric.buildActivity(NewChatActivity.class, NewChatActivity.Companion.getIntent(app)).setup().get();
        // The user list loads asynchronously, so the row for user 4 must exist before its position
        // is clicked.
        await(() -> userRow(items(newChat, R.id.rvUsers), 4) > 0);
        row(view(newChat, R.id.rvUsers), userRow(items(newChat, R.id.rvUsers), 4)).performClick();
        SingleChatActivity chat = open(awaitStarted());
        await(() -> "Кузнецова Анна".equals(String.valueOf(chat.getTitle())));
        send(chat, "Анна, добрый день!");
        await(() -> store.where("messages", m -> "Анна, добрый день!".equals(m.get("body_html").getAsString())).size() == 1);
        // The new chat record is found through the stored message's chain_id.
        long chatId = store.where("messages", m -> "Анна, добрый день!".equals(m.get("body_html").getAsString())).get(0).get("chain_id").getAsLong();
        // The members are stored as the sender, then the colleague.
        assertEquals("[1,4]", store.find("chats", chatId).getAsJsonArray("members").toString());
    }

    @Test
    public void aNoteToMyselfGoesToMyOwnChatAlone() throws Exception {
        signInToChat(1);
        NewChatActivity newChat = Robolectric.buildActivity(NewChatActivity.class, NewChatActivity.Companion.getIntent(app)).setup().get();
        await(() -> userRow(items(newChat, R.id.rvUsers), 1) > 0);
        row(view(newChat, R.id.rvUsers), userRow(items(newChat, R.id.rvUsers), 1)).performClick();
        SingleChatActivity chat = open(awaitStarted());
        await(() -> "Иванов Иван".equals(String.valueOf(chat.getTitle())));
        send(chat, "Купить билеты");
        await(() -> store.where("messages", m -> "Купить билеты".equals(m.get("body_html").getAsString())).size() == 1);
        long chatId = store.where("messages", m -> "Купить билеты".equals(m.get("body_html").getAsString())).get(0).get("chain_id").getAsLong();
        // A chat with oneself stores the same user twice as its members.
        assertEquals("[1,1]", store.find("chats", chatId).getAsJsonArray("members").toString());
    }

    @Test
    public void aGroupChatIsCreatedRenamedAndLeft() throws Exception {
        signInToChat(1);
        NewChatActivity newChat = Robolectric.buildActivity(NewChatActivity.class, NewChatActivity.Companion.getIntent(app)).setup().get();
        // More than one row means the users have loaded; row 0 starts group creation instead of
        // opening a user.
        await(() -> items(newChat, R.id.rvUsers).size() > 1);
        row(view(newChat, R.id.rvUsers), 0).performClick();
        SelectGroupPeopleActivity select = open(shadowOf(newChat).getNextStartedActivity());
        // The seeded people list has five rows before users 2 and 4 are picked.
        await(() -> items(select, R.id.rvPeople).size() == 5);
        row(view(select, R.id.rvPeople), userRow(items(select, R.id.rvPeople), 2)).performClick();
        row(view(select, R.id.rvPeople), userRow(items(select, R.id.rvPeople), 4)).performClick();
        view(select, R.id.fabPeopleDone).performClick();
        EditGroupChatActivity create = open(shadowOf(select).getNextStartedActivity());
        save(create, "Пятничный обед");
        await(() -> chatTitled("Пятничный обед") != null);
        // The creator is added to the picked users 2 and 4, which gives [1,2,4], and the creator
        // is the only admin.
        assertEquals("[1,2,4]", chatTitled("Пятничный обед").getAsJsonArray("members").toString());
        assertEquals("[1]", chatTitled("Пятничный обед").getAsJsonArray("admin_list").toString());

        // After saving, the create screen opens the new chat, so the test waits for that start
        // before taking it.
        await(() -> shadowOf(create).peekNextStartedActivity() != null);
        SingleChatActivity chat = open(shadowOf(create).getNextStartedActivity());
        awaitHub();
        // The chat shows the system message about its creation, with the group's title.
        await(() -> showsMessage(chat, "создал(а) чат «Пятничный обед»"));
        view(chat, R.id.toolbar).performClick();
        Intent infoIntent = shadowOf(chat).getNextStartedActivity();
        ChatInfoActivity info = open(infoIntent);
        shadowOf(info).clickMenuItem(R.id.action_chat_edit);
        Intent editIntent = shadowOf(info).getNextStartedActivity();
        EditGroupChatActivity rename = open(editIntent);
        save(rename, "Обед по пятницам");
        // The edit screen finishes once the rename is saved, and only then is the stored title
        // checked.
        await(rename::isFinishing);
        assertTrue(chatTitled("Обед по пятницам") != null);
        // Hands the edit screen's result back to the info screen, which then shows the new title.
        returnResult(info, editIntent, rename);
        assertTrue(texts(info).contains("Обед по пятницам"));

        // Leaving asks for confirmation; the positive button removes user 1, which leaves members
        // [2,4].
        shadowOf(info).clickMenuItem(R.id.action_chat_leave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(info::isFinishing);
        assertEquals("[2,4]", chatTitled("Обед по пятницам").getAsJsonArray("members").toString());
        // Passing the info screen's result back to the chat closes the chat as well.
        returnResult(chat, infoIntent, info);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theAdminSeesMembersAndFilesMutesTheChatAndManagesMembers() throws Exception {
        signInToChat(1);
        ChatInfoActivity info = openInfo(openChat(2));
        // Chat 2 has three members in the seed, so the list is ready when its adapter holds three
        // rows.
        await(() -> people(info) != null && people(info).getAdapter().getItemCount() == 3);
        // The switch is marked pressed before the click, as a real touch would do.
        view(info, R.id.swNotifications).setPressed(true);
        view(info, R.id.swNotifications).performClick();
        await(() -> store.find("chats", 2).getAsJsonArray("muted_by").toString().equals("[1]"));

        // A long click on member row 1 opens an action list; item 0 makes that member an admin,
        // which gives admin_list [1,2].
        row(people(info), 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await(() -> store.find("chats", 2).getAsJsonArray("admin_list").toString().equals("[1,2]"));
        // Item 1 on row 2 removes that member, so the list drops to two rows and members become
        // [1,2].
        row(people(info), 2).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        await(() -> people(info).getAdapter().getItemCount() == 2);
        assertEquals("[1,2]", store.find("chats", 2).getAsJsonArray("members").toString());

        ((ViewPager) view(info, R.id.vpChatInfo)).setCurrentItem(1);
        await(() -> texts(info).contains("План.pdf"));
    }

    @Test
    public void aMemberWhoIsNoAdminGetsNeitherEditingNorMemberActions() throws Exception {
        signInToChat(2);
        ChatInfoActivity info = openInfo(openChat(2));
        await(() -> people(info) != null && people(info).getAdapter().getItemCount() == 3);
        // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, so each item's
        // visibility can be read.
        Menu menu = new RoboMenu(info);
        info.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_chat_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_chat_delete).isVisible());
        assertTrue(menu.findItem(R.id.action_chat_leave).isVisible());

        // For a member who is not an admin, a long click opens no dialog; it starts the member's
        // profile instead.
        row(people(info), 2).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        Intent profile = shadowOf(info).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
    }
}
