package ru.brivavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.Apis;
import stubserver.Store;

/**
 * Starts the app as a launcher would (MainApp, then the manifest's launcher activity) in Robolectric, lets the
 * main looper and the app's timers run, and follows every screen it opens: prints the activity's name and its
 * visible texts, and writes a PNG screenshot to target/screens/. Not a test: run it with the README's start command.
 * <p>
 * The stand-in backend runs in the same process unless -Dapp.server=external (then start it as the README says).
 * -Dapp.seconds=N runs for N seconds (default 15). -Dapp.steps lists what to do on a screen when it shows, as
 * {@code Activity:type:viewIdName=text;Activity:click:viewIdName}, e.g. to sign in; with the stand-in in process, the
 * text {code} types the code of the newest SMS or e-mail it sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File screens = new File("target/screens");
    private int shot;
    private Store store;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        if (!"external".equals(System.getProperty("app.server"))) {
            store = Store.seeded();
            Apis.all(store).start(Integer.getInteger("stub.port", 8443));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<String> steps = new ArrayList<>();
        for (String s : System.getProperty("app.steps", "").split(";")) if (!s.trim().isEmpty()) steps.add(s.trim());
        long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 15L);
        Intent next = launch;
        Activity current = null;
        while (System.currentTimeMillis() < end) {
            if (next != null) {
                if (current != null) report(current);
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                ActivityController<? extends Activity> c =
                        Robolectric.buildActivity((Class<? extends Activity>) cls, next).setup();
                current = c.get();
                System.out.println("== opened " + cls.getName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            runSteps(current, steps);
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("== intent for another app: " + next);
                next = null;
            }
        }
        if (current != null) report(current);
    }

    private void runSteps(Activity activity, List<String> steps) {
        while (!steps.isEmpty()) {
            String[] p = steps.get(0).split(":", 3);
            if (!activity.getClass().getSimpleName().equals(p[0])) return;
            String[] arg = p[2].split("=", 2);
            int id = activity.getResources().getIdentifier(arg[0], "id", activity.getPackageName());
            View v = id == 0 ? null : activity.findViewById(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (v == null && id != 0 && dialog != null && dialog.isShowing()) v = dialog.findViewById(id);
            if (v == null || !v.isShown()) return;
            String text = arg.length < 2 ? null : arg[1];
            if ("{code}".equals(text) && store != null && !store.outbox.isEmpty()) {
                String last = store.outbox.get(store.outbox.size() - 1);
                text = last.substring(last.length() - 4);
            }
            if (p[1].equals("type")) ((EditText) v).setText(text);
            else v.performClick();
            System.out.println("   step " + steps.remove(0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String t : texts) System.out.println("   " + t);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot " + file.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
