/*
 * Starts the splash screen with nobody signed in and expects it to hand over to
 * PhoneLoginActivity, which is then opened so its own setup runs as well.
 */
package ru.brivavia.splash;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import ru.brivavia.AppTest;
import ru.brivavia.auth.phone.PhoneLoginActivity;

public class SplashActivityTest extends AppTest {

    @Test
    public void withNobodySignedInTheStartLandsOnPhoneSignIn() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = awaitStarted();
        assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
        open(next);
    }
}
