/*
 * Robolectric tests of the messenger signed in on the network whose API server carries the chat
 * hub. Each test starts through signInToChat and opens a screen. It then drives the UI, or acts as
 * another member through as() or its own HubConnection, and uses await to wait for the app to show
 * the change. The store is both the server's data and the check: lastMessage reads what the app
 * actually sent into a chain. Screens started for a result are opened from the intent the caller
 * started, and their results are handed back with returnResult, since nothing delivers them
 * otherwise. closeHub runs after each test; restartAs closes the hub before signing in again.
 */
package ru.brivavia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.gson.JsonObject;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import ru.brivavia.chat.chats.SearchChatActivity;
import ru.brivavia.chat.chats.SingleChatActivity;
import ru.brivavia.chat.chats.single.delegates.NewMessagesBarDelegate;
import ru.brivavia.chat.chats.single.selection.ChatSelectionActivity;
import ru.brivavia.chat.share.ShareActivity;
import ru.brivavia.data.device.photo.EmptyMediaActivity;
import ru.brivavia.domain.messenger.ChatModel;
import ru.brivavia.domain.messenger.SendTypingModel;
import ru.brivavia.domain.messenger.message.MessageModel;
import ru.brivavia.domain.messenger.message.ReadStatusEnum;
import ru.brivavia.main.MainActivity;
import ru.cherkizovo.R;

public class ConversationTest extends ChatTestBase {

    @Test
    public void theMessengerTabListsTheChatsAndMovesOneUpWhenAMessageArrives() throws Exception {
        signInToChat(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager2) view(main, R.id.vpMain)).setCurrentItem(2, false);
        await(() -> main.findViewById(R.id.rvChats) != null && items(main, R.id.rvChats).size() == 2);
        RecyclerView list = view(main, R.id.rvChats);
        // row() lays rows out first, so their texts can be read; the trailing newline makes the
        // second check match the whole name, not a prefix.
        assertTrue(texts(row(list, 0)).contains("Отдел разработки"));
        assertTrue(texts(row(list, 1)).contains("Петрова Мария\n"));

        // The hub must be connected before the other member posts, so the reply reaches the list
        // as a hub event.
        awaitHub();
        as(2, "POST", "api/privatemessages/reply", "{\"chain_id\": 1, \"message\": \"Зайди ко мне\", \"file_ids\": [], \"payload\": \"p1\"}");
        // The reply in chat 1 moves that chat to the top of the list.
        await(() -> ((ChatModel) items(main, R.id.rvChats).get(0)).getId() == 1L);
        assertTrue(texts(row(list, 0)).contains("Зайди ко мне\n"));
        assertEquals(2, ((ChatModel) items(main, R.id.rvChats).get(0)).getUnreadMessagesCount());

        // Clicking the top row starts the conversation screen, whose intent is then opened by
        // hand.
        row(list, 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), next.getComponent().getClassName());
        SingleChatActivity chat = open(next);
        await(() -> showsMessage(chat, "Зайди ко мне"));
    }

    @Test
    public void twoMembersExchangeMessagesAndSeeEditsDeletionsAndReadMarksThroughTheHub() throws Exception {
        signInToChat(1);
        SingleChatActivity chat = openChat(1);
        // Opening chat 1 marks message 3 as read, adding the user to its read_by list.
        await(() -> store.find("messages", 3).getAsJsonArray("read_by").size() == 2);
        send(chat, "Добрый день, Мария");
        // An empty input field after the message appears shows the send completed.
        await(() -> showsMessage(chat, "Добрый день, Мария") && ((EditText) view(chat, R.id.etMessage)).length() == 0);
        JsonObject mine = lastMessage(1);
        assertEquals(1, mine.get("author_id").getAsLong());

        // The reply's id from the response is reused for the edit, the delete, and nothing else.
        long reply = as(2, "POST", "api/privatemessages/reply", "{\"chain_id\": 1, \"message\": \"Здравствуйте, Иван\", \"file_ids\": [], \"payload\": \"p2\"}")
                .getAsJsonObject("message").get("id").getAsLong();
        await(() -> showsMessage(chat, "Здравствуйте, Иван"));
        as(2, "PUT", "api/privatemessages/messages", "{\"message_id\": " + reply + ", \"message\": \"Здравствуйте! Отчёт получила\"}");
        await(() -> showsMessage(chat, "Отчёт получила"));
        // The ids to mark as read go in the query string; the body is an empty object.
        as(2, "POST", "api/privatemessages/markasread?ids=" + mine.get("id"), "{}");
        // The user's own message, found by id, turns READ once user 2 has marked it.
        await(() -> ((MessageModel) items(chat, R.id.rvMessages).get(position(chat, mine.get("id").getAsLong()))).getStatus() == ReadStatusEnum.READ);
        as(2, "DELETE", "api/privatemessages/messages", "{\"chain_id\": 1, \"message_ids\": [" + reply + "]}");
        await(() -> !showsMessage(chat, "Отчёт получила"));
        // The screen is finished before restartAs closes the hub and resets injection for user 2.
        chat.finish();

        restartAs(2);
        SingleChatActivity other = openChat(1);
        // User 1's message comes from the stored history, not from a hub event.
        assertTrue(showsMessage(other, "Добрый день, Мария"));
        send(other, "Иван, спасибо!");
        await(() -> lastMessage(1).get("body_html").getAsString().equals("Иван, спасибо!"));
        assertEquals(2, lastMessage(1).get("author_id").getAsLong());
    }

    @Test
    public void theOtherMemberIsShownOnlineAndTypingThroughTheHub() throws Exception {
        signInToChat(1);
        SingleChatActivity chat = openChat(1);
        // A second hub connection signed with user 2's token plays the other member's device.
        HubConnection other = HubConnectionBuilder.create("https://localhost/hub/chat")
                .withHeader("Authorization", "OAuth " + store.issueToken(2)).build();
        other.start().blockingAwait();
        // The subtitle turns to online as soon as user 2's connection is up.
        await(() -> "в сети".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())));
        // The same SendTypingModel is sent with true and then false, switching the subtitle to
        // typing and back.
        other.send("sendTyping", new SendTypingModel(2, 1, true));
        await(() -> "Петрова Мария печатает…".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())));
        other.send("sendTyping", new SendTypingModel(2, 1, false));
        other.stop().blockingAwait();
        // After typing ends and user 2 disconnects, the subtitle is cleared to null.
        await(() -> chat.getSupportActionBar().getSubtitle() == null);
    }

    @Test
    public void inAGroupTheUserAnswersABotSendsAStickerRepliesEditsAndDeletes() throws Exception {
        signInToChat(1);
        SingleChatActivity chat = openChat(2);
        // Position 0 holds the newest item, so the new-messages bar at 1 sits right under the one
        // unread message.
        assertEquals(NewMessagesBarDelegate.NEW_MESSAGES, items(chat, R.id.rvMessages).get(1));
        RecyclerView list = view(chat, R.id.rvMessages);

        // That newest message is the bot's, with its own list of answer buttons.
        RecyclerView buttons = row(list, 0).findViewById(R.id.rvButtons);
        row(buttons, 0).performClick();
        // Clicking the first button sends its label as an ordinary message in chat 2.
        await(() -> lastMessage(2).get("body_html").getAsString().equals("Да"));

        view(chat, R.id.ivStickers).performClick();
        // Opening the sticker panel loads two stickers; the second is sent.
        await(() -> ((RecyclerView) view(chat, R.id.rvStickers)).getAdapter().getItemCount() == 2);
        row(view(chat, R.id.rvStickers), 1).performClick();
        await(() -> lastMessage(2).get("message_type").getAsString().equals("sticker"));
        assertEquals(2, lastMessage(2).getAsJsonObject("sticker").get("id").getAsLong());

        // A long click on message 5 opens the context menu, and its reply item makes the next send
        // a quote.
        row(list, position(chat, 5)).performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_message_reply);
        send(chat, "Посмотрю план");
        await(() -> lastMessage(2).get("message_type").getAsString().equals("quote"));
        assertEquals(5, lastMessage(2).getAsJsonObject("original_message").get("id").getAsLong());

        await(() -> showsMessage(chat, "Посмотрю план"));
        // Position 0 is now the reply just sent, so the long click edits it.
        row(list, 0).performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_message_edit);
        // Edit mode puts the message text back into the input field.
        assertEquals("Посмотрю план", ((EditText) view(chat, R.id.etMessage)).getText().toString());
        send(chat, "Посмотрю план сегодня");
        await(() -> lastMessage(2).get("body_html").getAsString().equals("Посмотрю план сегодня"));
        await(() -> showsMessage(chat, "Посмотрю план сегодня"));

        // The edited message keeps its id, which is then used to check the deletion in the store.
        long edited = lastMessage(2).get("id").getAsLong();
        row(list, 0).performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_message_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> store.find("messages", edited) == null && !showsMessage(chat, "Посмотрю план"));
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndSentWithTheText() throws Exception {
        signInToChat(1);
        // Storage permissions are granted up front, so the photo picker can go ahead without
        // asking.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        SingleChatActivity chat = openChat(1);
        view(chat, R.id.ivAttach).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item's id is the string resource, and its click listener is called directly.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.string.chat_attach_photo));
        // Choosing photo starts EmptyMediaActivity, which in turn starts a gallery for a result.
        EmptyMediaActivity picker = open(awaitStarted());
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        File photo = new File(app.getCacheDir(), "menu.jpg");
        // The bytes are not a real image; the assertions check only the recorded file type and
        // that images are shown.
        Files.write(photo.toPath(), "jpeg".getBytes());
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(photo)));
        // The gallery result, a ClipData with the file's uri, is handed back to the picker by
        // hand.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        await(() -> view(chat, R.id.rvAttachedFiles).getVisibility() == View.VISIBLE);
        send(chat, "Меню на сегодня");
        // Once the attachment is uploaded, the text is sent with it as one image message.
        await(() -> lastMessage(1).get("message_type").getAsString().equals("file_image"));
        assertEquals("Меню на сегодня", lastMessage(1).get("body_html").getAsString());
        assertEquals("jpg", lastMessage(1).getAsJsonObject("attached_files").getAsJsonArray("images_2").get(0).getAsJsonObject().get("type").getAsString());
        await(() -> row(view(chat, R.id.rvMessages), 0).findViewById(R.id.rvImages).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchFindsAMessageOpensItsLinkAndShowsItInTheChat() throws Exception {
        signInToChat(1);
        SingleChatActivity chat = openChat(1);
        shadowOf(chat).clickMenuItem(R.id.action_chat_search);
        Intent started = shadowOf(chat).getNextStartedActivity();
        SearchChatActivity search = open(started);
        // The SearchView is found by type, since it is reached through the window's view tree.
        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
        searchView.setQuery("шаблон", true);
        await(() -> ((RecyclerView) view(search, R.id.rvFoundMessages)).getAdapter().getItemCount() > 0);
        RecyclerView found = view(search, R.id.rvFoundMessages);
        // The last found item is the one holding the link and message 2.
        int last = found.getAdapter().getItemCount() - 1;
        TextView text = row(found, last).findViewById(R.id.tvMessage);
        Spanned spanned = (Spanned) text.getText();
        // Each clickable span except URLSpan is clicked, which starts a VIEW intent for the link.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) if (!(span instanceof URLSpan)) span.onClick(text);
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://company.example/docs/report", browser.getDataString());

        // Tapping the found message finishes the search screen with a result.
        row(found, last).findViewById(R.id.messageSearch).performClick();
        assertTrue(search.isFinishing());
        returnResult(chat, started, search);
        // Back in the chat, the searched message 2 is loaded at position 1 and marked as a search
        // hit.
        await(() -> items(chat, R.id.rvMessages).get(1) instanceof MessageModel && ((MessageModel) items(chat, R.id.rvMessages).get(1)).isSearchMessage());
        assertEquals(2, ((MessageModel) items(chat, R.id.rvMessages).get(1)).getId());
    }

    @Test
    public void aMessageIsForwardedIntoAnotherChatWhichThenOpens() throws Exception {
        signInToChat(1);
        SingleChatActivity chat = openChat(1);
        row(view(chat, R.id.rvMessages), position(chat, 1)).performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_message_forward);
        Intent started = shadowOf(chat).getNextStartedActivity();
        ChatSelectionActivity selection = open(started);
        await(() -> items(selection, R.id.rvChats).size() == 2);
        // The first chat in the selection is chat 2, where the forward lands.
        row(view(selection, R.id.rvChats), 0).performClick();
        view(selection, R.id.fabChat).performClick();
        returnResult(chat, started, selection);
        await(() -> lastMessage(2).get("message_type").getAsString().equals("forwards"));
        assertEquals(1, lastMessage(2).getAsJsonArray("forward_messages").get(0).getAsJsonObject().get("id").getAsLong());
        // After forwarding, the app opens the target chat and finishes the current one.
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent opened = shadowOf(chat).getNextStartedActivity();
        // The CHAT extra holds the chat as a string that ChatModel.fromString parses.
        assertEquals(2, ChatModel.Companion.fromString(opened.getStringExtra("extra.CHAT")).getId());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aForwardedMessageShowsItsFile() throws Exception {
        signInToChat(1);
        // The forward of message 5 is made through the API before the chat opens, so it comes from
        // history.
        long id = as(1, "POST", "api/v2.1/messages/send_forwards", "{\"chain_id\": 1, \"forwards\": [5], \"payload\": \"p3\"}")
                .getAsJsonObject("message").get("id").getAsLong();
        SingleChatActivity chat = openChat(1);
        // The forwarded message's row shows the file that message 5 carries.
        await(() -> texts(row(view(chat, R.id.rvMessages), position(chat, id))).contains("План.pdf"));
    }

    @Test
    public void textSharedFromAnotherAppIsSentToTheChosenChat() throws Exception {
        signInToChat(1);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // A plain-text ACTION_SEND intent is how another app shares text into this one.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND)
                .setClass(app, ShareActivity.class).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Меню столовой на неделю")).setup().get();
        // The share screen starts chat selection by itself, so the test waits for that start.
        Intent started = awaitStarted();
        ChatSelectionActivity selection = open(started);
        await(() -> items(selection, R.id.rvChats).size() == 2);
        // The second row is chat 1, where the shared text is sent.
        row(view(selection, R.id.rvChats), 1).performClick();
        view(selection, R.id.fabChat).performClick();
        returnResult(share, started, selection);
        // Selecting a chat makes the share screen open that conversation.
        SingleChatActivity chat = open(shadowOf(share).getNextStartedActivity());
        await(() -> lastMessage(1).get("body_html").getAsString().equals("Меню столовой на неделю"));
        await(() -> showsMessage(chat, "Меню столовой на неделю"));
    }

    /**
     * A depth-first search returns the first view of the type in pre-order, starting with the
     * root, or null if the tree has none.
     */
    @SuppressWarnings("unchecked")
    private static <T> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
