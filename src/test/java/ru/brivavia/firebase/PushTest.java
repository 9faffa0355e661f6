/*
 * Plays the push platform against the app's messaging service. Messages are built as string maps
 * and passed to onMessageReceived on a separate thread. The notification posted under the
 * message's numeric id is then read back from the shadow notification manager. One service
 * instance is created lazily per test and reused, so mutes and settings applied through the
 * injection use cases affect every later message. Tap handling is checked by launching the splash
 * screen with a notification intent and reading which activities it started. Token tests read the
 * push_devices table of the test store.
 */
package ru.brivavia.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import ru.brivavia.MiscTest;
import ru.brivavia.domain.settings.push.SetAllSettingsUseCase;
import ru.brivavia.group.GroupActivity;
import ru.brivavia.internal.di.Injection;
import ru.brivavia.main.MainActivity;
import ru.brivavia.publications.publication.PublicationActivity;
import ru.brivavia.splash.SplashActivity;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.cherkizovo.R;

/** The platform's part is played here: the service gets its token and messages as Firebase would hand them. */
public class PushTest extends MiscTest {

    /**
     * Created on first use by service() and kept for the rest of the test, so one onCreate serves
     * every message.
     */
    private CloudMessagingService service;

    private CloudMessagingService service() {
        if (service == null) service = Robolectric.buildService(CloudMessagingService.class).create().get();
        return service;
    }

    /**
     * Arguments come as key, value pairs, so ("type", "birthday") becomes one entry. An odd count
     * throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }

    private Notification receive(String id, String... keysAndValues) throws InterruptedException {
        Map<String, String> data = data(keysAndValues);
        // Every message needs notification_id because deliver parses it to find the notification.
        // Text given by the caller wins over the default, so receive("202") without text shows a
        // text ending in 202.
        data.put("notification_id", id);
        data.putIfAbsent("text", "Новое уведомление " + id);
        return deliver(data);
    }

    /** Hands the message to the service off the main thread, as the platform does, and returns what it showed. */
    private Notification deliver(Map<String, String> data) throws InterruptedException {
        RemoteMessage message = new RemoteMessage.Builder("0@fcm.googleapis.com").setData(data).build();
        CloudMessagingService service = service();
        // join makes the service finish before the lookup below, so a null result means nothing
        // was posted, not that posting was still pending.
        Thread platform = new Thread(() -> service.onMessageReceived(message));
        platform.start();
        platform.join();
        // The id must be a decimal integer string, or parseInt throws NumberFormatException.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Integer.parseInt(data.get("notification_id")));
    }

    @Test
    public void aPushShowsItsTextAndATapOpensItsPostOverTheMainScreen() throws Exception {
        signIn(1);
        Notification shown = receive("101", "type", "goto_message", "goto_id", "5", "recipient_id", "1",
                "text", "Петрова Мария ответила на ваш пост");
        assertEquals("Петрова Мария ответила на ваш пост", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Replays the tap: the notification's content intent is unwrapped to the intent it would
        // start, and that intent launches the splash screen.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        assertOpened(PublicationActivity.Companion.createIntent(app, 5L));
    }

    @Test
    public void aPushWithNoTextIsStillShown() throws Exception {
        signIn(1);
        assertNotNull(deliver(data("notification_id", "102")));
    }

    @Test
    public void pushesFollowMySettingsMyGroupMutesAndCountMessengerOnes() throws Exception {
        signIn(1);
        // Mutes group 7 for the signed-in user. blockingAwait waits for the result to be stored
        // before the next message arrives.
        Injection.INSTANCE.provideBlockGroupNotification(app).execute(7L).blockingAwait();
        assertNull(receive("201", "type", "goto_message", "group_id", "7"));
        assertEquals("Новое уведомление 202", receive("202", "type", "goto_message", "group_id", "8")
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Signed in as user 1, a message addressed to user 2 is dropped, and so is one marked
        // visible false.
        assertNull(receive("203", "recipient_id", "2"));
        assertNull(receive("204", "visible", "false"));

        receive("205", "type", "goto_privatemessage");
        // A private-message push is recorded among the saved messenger pushes, which the await
        // counts up to one.
        await(() -> Injection.INSTANCE.provideGetSavedMessengerPushes(app).execute(null).blockingGet().getCount() == 1);

        // With the first settings flag false, even a plain message with no type is no longer
        // shown.
        Injection.INSTANCE.provideSetAllSettingsUseCase(app).execute(new SetAllSettingsUseCase.Params(false, true, true, true)).blockingAwait();
        assertNull(receive("206"));
    }

    @Test
    public void aNewTokenIsRegisteredOnceSignedIn() throws Exception {
        service().onNewToken("token-before-sign-in");
        // Lets that check see the signed-out state before signIn, so the early token is not
        // registered for user 2 later.
        Thread.sleep(300); // the sign-in check runs in the background
        signIn(2);
        service().onNewToken("token-2");
        // Both conditions are awaited: exactly one stored device, and the app's own registered
        // flag. A second row for the early token would keep the wait from passing.
        await(() -> store.table("push_devices").size() == 1 && Injection.INSTANCE
                .provideIsDeviceRegisteredForPushNotification(app).execute(null).blockingGet());
        JsonObject device = store.table("push_devices").get(0);
        assertEquals("token-2", device.get("registration_id").getAsString());
        assertEquals(2, device.get("user_id").getAsLong());
    }

    @Test
    public void aTokenFromBeforeTheSignInIsRegisteredWhenTheMainScreenOpens() throws Exception {
        // Firebase starts with this app, as in a new process, and keeps the token it hands over where
        // FirebaseInstanceId reads it back.
        FirebaseApp.clearInstancesForTest();
        // Drops cached Firebase instances left from earlier tests and starts a fresh one on this
        // app, so the service and FirebaseInstanceId work on the same state.
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        service().onNewToken("token-before-sign-in");
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The token is stored under the sender id, together with the installed version code and
        // the current time.
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + app.getString(R.string.gcm_defaultSenderId)
                + "|*", new JSONObject().put("token", "token-before-sign-in").put("appVersion", version)
                .put("timestamp", System.currentTimeMillis()).toString()).commit();
        Thread.sleep(300); // the sign-in check runs in the background
        signIn(2);
        // Opening the main screen is the only step after sign-in here, so it is what registers the
        // kept token for user 2.
        Robolectric.buildActivity(MainActivity.class, MainActivity.Companion.createIntent(app)).setup();
        await(() -> store.table("push_devices").size() == 1);
        assertEquals("token-before-sign-in", store.table("push_devices").get(0).get("registration_id").getAsString());
        assertEquals(2, store.table("push_devices").get(0).get("user_id").getAsLong());
    }

    @Test
    public void aTappedPushOpensTheScreenItsTypeNames() {
        signIn(1);
        tap(GroupActivity.Companion.createIntent(app, 3L), "type", "added_to_group", "goto_id", "3");
        tap(GroupActivity.Companion.createIntent(app, 4L), "type", "invited_to_group", "goto_id", "4");
        tap(UserProfileActivity.Companion.createIntent(app, 2L), "type", "new_follower", "goto_id", "2");
        tap(new Intent(app, ru.brivavia.chat.chats.SingleChatActivity.class).putExtra("extra.CHAT_ID", 9L),
                "type", "goto_privatemessage", "goto_id", "9");
        // A birthday push names no screen of its own, so only the main screen is expected.
        tap(null, "type", "birthday", "goto_id", "1");
        // An external_url push starts a view intent for its url instead of an app screen.
        tapSplash("type", "external_url", "url", "https://company.example/news");
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://company.example/news", browser.getDataString());
    }

    private void tapSplash(String... keysAndValues) {
        Map<String, String> data = data(keysAndValues);
        data.put("notification_id", "1");
        data.put("text", "Уведомление");
        Robolectric.buildActivity(SplashActivity.class, SplashActivity.Companion.createNotificationIntent(app, data)).setup();
    }

    private void tap(Intent target, String... keysAndValues) {
        tapSplash(keysAndValues);
        if (target != null) assertOpened(target);
        else assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Nothing else may have been started after the expected screens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The target screen is opened over the main screen, so that Back leads into the app. */
    private void assertOpened(Intent expected) {
        Intent first = awaitStarted(), second = awaitStarted();
        // The two starts may come in either order: if the second is the main screen the target is
        // the first, otherwise it is the second.
        Intent started = second.getComponent().getClassName().equals(MainActivity.class.getName()) ? first : second;
        assertEquals(MainActivity.class.getName(), (started == first ? second : first).getComponent().getClassName());
        assertEquals(expected.getComponent(), started.getComponent());
        // Only the expected intent's extras are compared, so extra keys on the started intent go
        // unchecked.
        for (String key : expected.getExtras().keySet()) assertEquals(expected.getExtras().get(key), started.getExtras().get(key));
    }
}
