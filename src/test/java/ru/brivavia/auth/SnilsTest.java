/*
 * Robolectric tests cover the SNILS flow, where a phone number and an SMS code lead to a password
 * screen whose minimum length, 8, comes from the server. passwordScreen drives the screens up to
 * the password and setPassword fills that last one, so each test only chooses the SNILS, whether
 * it is a reset, and the password. Registration sets user 6's password and signs in. A reset for
 * user 1 is first refused and leaves the old password, then accepted.
 */
package ru.brivavia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.auth.phone.code.AuthCodeActivity;
import ru.brivavia.auth.snils.password.PasswordInputActivity;
import ru.brivavia.auth.snils.phone.PhoneInputActivity;
import ru.brivavia.main.MainActivity;
import ru.cherkizovo.R;

public class SnilsTest extends AuthTest {

    /** The phone screen, the SMS code, then the password screen with the server's rules. */
    private PasswordInputActivity passwordScreen(String snils, boolean reset, String phone) {
        // createIntent takes the SNILS, null for a new registration, and the reset flag.
        Activity input = open(PhoneInputActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), snils, reset));
        type(input, R.id.etPhone, phone);
        click(input, R.id.btnSendCode);
        enterCode(started(AuthCodeActivity.class));
        PasswordInputActivity password = open(started(PasswordInputActivity.class));
        // Every non-digit is stripped from the rule text, so only the length, 8, is compared.
        assertEquals("8", text(password, R.id.tvPasswordSymbolsLength).replaceAll("\\D", ""));
        return password;
    }

    /**
     * The same password goes into both fields, so a refusal cannot come from a mismatch.
     */
    private static void setPassword(Activity screen, String snils, String password) {
        type(screen, R.id.etSnils, snils);
        type(screen, R.id.etPassword, password);
        type(screen, R.id.etPasswordRepeat, password);
        click(screen, R.id.btnEnter);
    }

    @Test
    public void registrationSetsThePasswordAndSignsIn() {
        PasswordInputActivity screen = passwordScreen(null, false, "+79160000006");
        // The SNILS is typed with dashes and a space, as the user would see it.
        setPassword(screen, "123-456-789 01", "Zerno2024");
        started(MainActivity.class);
        assertEquals(6, signedInUser());
        assertEquals("Zerno2024", store.find("users", 6).get("password").getAsString());
    }

    @Test
    public void resetRefusesAPasswordBreakingTheServersRules() throws Exception {
        PasswordInputActivity screen = passwordScreen("11223344595", true, "+79160000001");
        // This password differs from the later accepted one only by its lowercase first letter,
        // and it is refused.
        setPassword(screen, "112-233-445 95", "zerno2024");
        assertEquals("Пароль не удовлетворяет условиям", alertTitle());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After the refusal the stored password is still the old one.
        assertEquals("secret1", store.find("users", 1).get("password").getAsString());
        waitOutDebounce();
        // The retry uses the same SNILS with the capitalised password, which leads to the main
        // screen.
        setPassword(screen, "112-233-445 95", "Zerno2024");
        started(MainActivity.class);
        assertEquals("Zerno2024", store.find("users", 1).get("password").getAsString());
    }
}
