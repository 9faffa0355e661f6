package ru.brivavia.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.brivavia.AppTest;
import ru.brivavia.auth.phone.PhoneLoginActivity;
import ru.brivavia.auth.phone.code.AuthCodeActivity;
import ru.brivavia.internal.di.Injection;
import ru.brivavia.splash.SplashActivity;
import ru.cherkizovo.R;

/** Drives the sign-in screens against the stand-in: typing, tapping, the codes it "sent", the alerts shown. */
public abstract class AuthTest extends AppTest {

    protected static void type(Activity screen, int id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Waits for the app to start a screen, checks it is this one and returns its intent. */
    protected static Intent started(Class<? extends Activity> screen) {
        return of(screen, awaitStarted());
    }

    /** Checks the intent opens this screen. */
    protected static Intent of(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The id of the user the app keeps as signed in. */
    protected static long signedInUser() {
        return Injection.INSTANCE.provideLocalDataSource(RuntimeEnvironment.getApplication()).myUserId();
    }

    /** The code in the newest SMS or e-mail of the stand-in. */
    protected String code() {
        String last = store.outbox.get(store.outbox.size() - 1);
        return last.substring(last.length() - 4);
    }

    /** Waits for the alert the app shows for a server error, closes it and returns its title. */
    protected static String alertTitle() {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvTitle) != null;
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String title = ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString();
        alert.findViewById(R.id.btnOkay).performClick();
        return title;
    }

    /** From the app's start with nobody signed in: the number on the phone sign-in, the notice accepted. */
    protected static Intent signInByPhone(String phone) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        PhoneLoginActivity login = open(started(PhoneLoginActivity.class));
        type(login, R.id.etPhone, phone);
        click(login, R.id.btnEnter);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOkay).performClick();
        return awaitStarted();
    }

    /** Opens the code screen, types the code the stand-in sent and sends it. */
    protected AuthCodeActivity enterCode(Intent codeScreen) {
        AuthCodeActivity screen = open(of(AuthCodeActivity.class, codeScreen));
        await(() -> !store.outbox.isEmpty());
        type(screen, R.id.etAuthCode, code());
        click(screen, R.id.btnEnter);
        return screen;
    }
}
