package ru.brivavia;

import static org.robolectric.Shadows.shadowOf;
import static ru.brivavia.base.extensions.ViewCompatUtilsKt.DEFAULT_DELAY_MS;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.data.network.NetworkSettings;
import ru.brivavia.data.users.UsersRepositoryKt;
import ru.brivavia.domain.network.response.user.UserResponse;
import ru.brivavia.internal.di.Injection;
import stubserver.Apis;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: each test runs as a fresh process of the app would (the singletons Injection caches
 * for the process are dropped) against a fresh stand-in backend on the core server's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected Store store;

    /** The screens the test opened and that are not destroyed, with how far each came: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> screens = new LinkedHashMap<>();

    @Before
    public void startServer() throws Exception {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle saved) { screens.put(a, 1); }
            @Override public void onActivityStarted(Activity a) { screens.put(a, 2); }
            @Override public void onActivityResumed(Activity a) { screens.put(a, 3); }
            @Override public void onActivityPaused(Activity a) { screens.put(a, 2); }
            @Override public void onActivityStopped(Activity a) { screens.put(a, 1); }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { screens.remove(a); }
        });
        resetInjection();
        // FileProvider keeps its roots for the process, and each test's app has its own files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        store = Store.seeded();
        server = Apis.all(store);
        server.start(8443);
    }

    /** Closes the screens the test left open, as leaving the app does, so that their loads end with the test. */
    @After
    public void stopServer() {
        for (Activity screen : new ArrayList<>(screens.keySet())) {
            Integer state = screens.get(screen);
            if (state == null) continue;
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            if (state == 3) instrumentation.callActivityOnPause(screen);
            if (state >= 2) instrumentation.callActivityOnStop(screen);
            instrumentation.callActivityOnDestroy(screen);
            View window = screen.getWindow().getDecorView();
            if (window.isAttachedToWindow()) screen.getWindowManager().removeViewImmediate(window);
        }
        server.stop();
    }

    /** Drops what Injection keeps, as a new start of the app's process would. */
    protected static void resetInjection() throws Exception {
        for (String name : new String[] {"networkSettings", "notifications", "messengerDataSource", "instance",
                "colorGeneratorRef", "chatUpdateManagerRef", "frescoSmallCacheFetcherRef"}) {
            Field f = Injection.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(Injection.INSTANCE, null);
        }
    }

    /**
     * Starts the test as the app is after the given seeded user signed in: the network's address and a token the
     * stand-in accepts in NetworkSettings, the user stored locally.
     */
    protected void signIn(long userId) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkSettings settings = Injection.INSTANCE.provideNetworkSettings(app);
        settings.setBaseUrl(store.baseUrl() + "/");
        settings.setAuthToken(store.issueToken(userId));
        UserResponse.User user = StubServer.GSON.fromJson(store.find("users", userId), UserResponse.User.class);
        Injection.INSTANCE.provideLocalDataSource(app).saveUser(UsersRepositoryKt.toModel(user));
    }

    /** Runs the main looper, giving background work real time, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the time pass in which a button ignores another tap. */
    protected static void waitOutDebounce() throws InterruptedException {
        Thread.sleep(DEFAULT_DELAY_MS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DEFAULT_DELAY_MS));
    }

    /** Waits until the app starts an activity, and returns its intent. */
    protected static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
