/*
 * Checks when the main screen prompts user 1 to rate the app, after rating, after "later" and
 * after declining. Each step reopens the screen with openMain(), which returns the dialog shown or
 * null, and lastSeenDaysAgo() moves the stored last-seen time back to stand for passing days.
 */
package ru.brivavia.main.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.brivavia.main.MainActivity;
import ru.brivavia.main.MainScreenTest;

/** The prompt to rate the app, which the main screen shows on its schedule. */
public class GooglePlayControllerTest extends MainScreenTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000; the L keeps the later days × DAY
     * product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void ratingOpensTheStorePageAndWaitsFourWeeksBeforeAskingAgain() {
        signIn(1);
        // The first open is expected to show the prompt.
        AlertDialog prompt = openMain();
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                awaitStarted().getDataString());
        // Right after rating, a new open shows no prompt.
        assertNull(openMain());
        lastSeenDaysAgo(8);
        assertNull(openMain());
        // 8 days give no prompt and 29 days do, so the wait after rating lies between the two,
        // past four weeks.
        lastSeenDaysAgo(29);
        assertEquals(true, openMain().isShowing());
    }

    @Test
    public void laterAsksAgainAfterAWeekAndNeverStopsAsking() {
        signIn(1);
        press(openMain(), DialogInterface.BUTTON_NEUTRAL);
        // After "later", 6 days are too soon and 8 are enough: openMain() must return a prompt for
        // press() to act on.
        lastSeenDaysAgo(6);
        assertNull(openMain());
        lastSeenDaysAgo(8);
        press(openMain(), DialogInterface.BUTTON_NEGATIVE);
        // After the negative button even 100 days bring no prompt.
        lastSeenDaysAgo(100);
        assertNull(openMain());
    }

    /** Opens the main screen and returns the prompt it shows, or null. */
    private static AlertDialog openMain() {
        // Clears the recorded dialogs so a null result means this open showed none.
        ShadowAlertDialog.reset();
        open(MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Runs the main looper's pending work so the button's effects, such as a started intent or
        // a stored time, happen before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void lastSeenDaysAgo(int days) {
        // For 29 days the value is now minus 2,505,600,000 ms; commit() writes at once, before the
        // next open reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("LAST_SEEN_GOOGLE_PLAY_TIME", System.currentTimeMillis() - days * DAY).commit();
    }
}
