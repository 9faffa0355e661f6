package ru.brivavia.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionState;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.AppTest;
import ru.brivavia.base.DelegationAdapter;
import ru.brivavia.chat.chats.SingleChatActivity;
import ru.brivavia.chat.network.ConnectionServiceImpl;
import ru.brivavia.domain.messenger.message.MessageModel;
import ru.brivavia.internal.di.Injection;
import ru.cherkizovo.R;

/**
 * The chat's tests: the app signed in on the seeded network whose API server carries the stand-in's chat hub, and
 * what the other members' devices ask of the stand-in.
 */
public abstract class ChatTestBase extends AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    /** The app as it starts after the user signed in on the network with the messenger (the hub's state is per process). */
    protected void signInToChat(long userId) {
        ConnectionServiceImpl.Companion.setConnected(false);
        ConnectionServiceImpl.Companion.setSignalRState(ConnectionServiceImpl.STATE_NOT_INITIATED);
        signIn(userId);
        Injection.INSTANCE.provideNetworkSettings(app).setApiUrl(store.find("networks", 2).get("api_url").getAsString());
    }

    private static HubConnection connection() throws Exception {
        Field f = ConnectionServiceImpl.class.getDeclaredField("connection");
        f.setAccessible(true);
        return Injection.INSTANCE.getInstance() == null ? null : (HubConnection) f.get(Injection.INSTANCE.getInstance());
    }

    /** Waits until the app's hub connection is up. */
    protected static void awaitHub() {
        await(() -> {
            try {
                return connection() != null && connection().getConnectionState() == HubConnectionState.CONNECTED;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Closes the app's hub connection and waits until the app has handled that. */
    @After
    public void closeHub() throws Exception {
        HubConnection c = connection();
        if (c == null || c.getConnectionState() == HubConnectionState.DISCONNECTED) return;
        CountDownLatch closed = new CountDownLatch(1);
        c.onClosed(e -> closed.countDown());
        c.stop();
        closed.await(5, TimeUnit.SECONDS);
    }

    /** The app started anew, signed in as another user. */
    protected void restartAs(long userId) throws Exception {
        closeHub();
        resetInjection();
        signInToChat(userId);
    }

    /** The conversation as a push notification opens it, with its messages and hub connection. */
    protected SingleChatActivity openChat(long chatId) throws Exception {
        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class,
                new Intent(app, SingleChatActivity.class).putExtra("extra.CHAT_ID", chatId)).setup().get();
        awaitHub();
        await(() -> items(chat, R.id.rvMessages).size() > 0);
        return chat;
    }

    protected static List<Object> items(Activity activity, int listId) {
        return ((DelegationAdapter) ((RecyclerView) activity.findViewById(listId)).getAdapter()).getItems();
    }

    /** The position of the message in the conversation. */
    protected static int position(SingleChatActivity chat, long messageId) {
        List<Object> items = items(chat, R.id.rvMessages);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MessageModel && ((MessageModel) items.get(i)).getId() == messageId) return i;
        }
        return -1;
    }

    protected JsonObject lastMessage(long chatId) {
        synchronized (store) {
            List<JsonObject> list = store.where("messages", m -> m.get("chain_id").getAsLong() == chatId);
            return list.get(list.size() - 1);
        }
    }

    protected static void send(SingleChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.ivSend).performClick();
    }

    protected static boolean showsMessage(SingleChatActivity chat, String text) {
        return items(chat, R.id.rvMessages).stream()
                .anyMatch(m -> m instanceof MessageModel && String.valueOf(((MessageModel) m).getMessage()).contains(text));
    }

    /** What another member's device asks of the stand-in. */
    protected JsonObject as(long userId, String method, String path, String json) throws IOException {
        Request request = new Request.Builder().url(store.baseUrl() + "/" + path)
                .header("Authorization", "OAuth " + store.issueToken(userId))
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The row of a list at a position, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts an activity shows. */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Hands the result the callee finished with to the caller that started it with this intent. */
    protected static void returnResult(Activity caller, Intent started, Activity callee) {
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
