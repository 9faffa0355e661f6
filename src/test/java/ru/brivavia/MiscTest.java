package ru.brivavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import java.util.ArrayList;
import org.robolectric.RuntimeEnvironment;

/** The tests of references, support, links, pushes and other screens: finding views by text. */
public abstract class MiscTest extends AppTest {

    protected final android.app.Application app = RuntimeEnvironment.getApplication();

    /** The views of the screen that show the text. */
    protected static ArrayList<View> withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Waits until the screen shows the text, and taps it (or the nearest parent that takes taps). */
    protected static void tap(Activity activity, String text) {
        await(() -> !withText(activity, text).isEmpty());
        View v = withText(activity, text).get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    protected static <T extends Activity> T awaitOpened(Class<T> screen) {
        Intent next = awaitStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(next);
    }

    protected static void assertShows(Activity activity, String text) {
        await(() -> !withText(activity, text).isEmpty());
        assertTrue(withText(activity, text).get(0).isShown());
    }
}
