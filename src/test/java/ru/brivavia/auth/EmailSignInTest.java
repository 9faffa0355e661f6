/*
 * Drives the login-and-password sign-in against the stub server and checks where each path ends.
 * Outcomes covered are the main screen with the expected user stored, an error alert with nothing
 * started, a captcha, a code sent by mail or SMS, and a new password mailed by the restore screen.
 * Flows chain screens by waiting for each started intent and opening it, so every step has to
 * follow the intent the previous one started.
 */
package ru.brivavia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.auth.captcha.CaptchaActivity;
import ru.brivavia.auth.confirmation.EmailConfirmationActivity;
import ru.brivavia.auth.email.EmailLoginActivity;
import ru.brivavia.auth.phone.PhoneLoginActivity;
import ru.brivavia.auth.phone.code.AuthCodeActivity;
import ru.brivavia.auth.restore.RestorePasswordActivity;
import ru.brivavia.main.MainActivity;
import ru.cherkizovo.R;

public class EmailSignInTest extends AuthTest {

    /**
     * Unlike the inherited signIn(long), which seeds the signed-in state directly, this one opens
     * the login screen from the given intent, types both fields and taps enter.
     */
    private static EmailLoginActivity signIn(Intent screen, String login, String password) {
        EmailLoginActivity email = open(of(EmailLoginActivity.class, screen));
        type(email, R.id.etLogin, login);
        type(email, R.id.etPassword, password);
        click(email, R.id.btnEnter);
        return email;
    }

    private static Intent emailLogin() {
        return EmailLoginActivity.Companion.createIntent(RuntimeEnvironment.getApplication());
    }

    @Test
    public void smsCodeThenLoginAndPasswordReachMain() {
        enterCode(signInByPhone("+79160000004"));
        signIn(started(EmailLoginActivity.class), "kuznetsova", "secret4");
        started(MainActivity.class);
        assertEquals(4, signedInUser());
        EmailLoginActivity again = open(emailLogin());
        // The second opening must show the remembered login and must already have the
        // restore-password address loaded before the forget button can start anything.
        await(() -> text(again, R.id.etLogin).equals("kuznetsova") && again.getPresenter().getForgetPasswordUrl() != null);
        click(again, R.id.btnForget);
        assertEquals(store.baseUrl() + "/net_home/restore_password", awaitStarted().getDataString());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        signIn(emailLogin(), "ivanov", "secret2");
        assertEquals("Неверный логин или пароль", alertTitle());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The test expects -1 as the stored user id when no sign-in succeeded.
        assertEquals(-1, signedInUser());
    }

    @Test
    public void afterThreeWrongPasswordsTheServerWantsACaptcha() {
        // Three failed attempts, each closed through its alert, come before the right password; by
        // the test name, the server then wants a captcha.
        EmailLoginActivity email = signIn(emailLogin(), "ivanov", "wrong");
        alertTitle();
        click(email, R.id.btnEnter);
        alertTitle();
        click(email, R.id.btnEnter);
        alertTitle();
        type(email, R.id.etPassword, "secret1");
        click(email, R.id.btnEnter);
        Intent solve = started(CaptchaActivity.class);
        CaptchaActivity captcha = open(solve);
        ImageView image = view(captcha, R.id.ivCaptcha);
        await(() -> image.getDrawable() != null);
        Drawable first = image.getDrawable();
        // A code that is always wrong: 1111 when the stored code is 0000, otherwise 0000.
        type(captcha, R.id.etCaptcha, captchaCode().equals("0000") ? "1111" : "0000");
        click(captcha, R.id.btnEnter);
        // A rejected answer must make the screen load a new image; reference inequality with the
        // first drawable detects that.
        await(() -> image.getDrawable() != first);
        type(captcha, R.id.etCaptcha, captchaCode());
        click(captcha, R.id.btnEnter);
        await(captcha::isFinishing);
        // Delivers the finished captcha screen's result code to the login screen as the answer to
        // its request, with no data intent.
        shadowOf(email).receiveResult(solve, shadowOf(captcha).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());
        click(email, R.id.btnEnter);
        started(MainActivity.class);
    }

    /**
     * Reads the code field of the first row in the server's captchas table.
     */
    private String captchaCode() {
        return store.table("captchas").get(0).get("code").getAsString();
    }

    @Test
    public void aCodeSentByEmailConfirmsTheSignIn() {
        signIn(emailLogin(), "petrova", "secret2");
        EmailConfirmationActivity confirm = open(started(EmailConfirmationActivity.class));
        // The first outbox entry is the mail carrying the code; code() takes the last four
        // characters of the newest entry.
        assertEquals("petrova@company.example: код подтверждения " + code(), store.outbox.get(0));
        type(confirm, R.id.etCode, code());
        click(confirm, R.id.btnEnter);
        started(MainActivity.class);
        assertEquals(2, signedInUser());
    }

    @Test
    public void aConfirmedPhoneIsTheSecondStepOfThePasswordSignIn() {
        // By the test name, this user's password sign-in first needs a confirmed phone; after the
        // SMS code the app returns to the login screen and the password is entered again.
        signIn(emailLogin(), "sidorov", "secret3");
        PhoneLoginActivity phone = open(started(PhoneLoginActivity.class));
        type(phone, R.id.etPhone, "+79160000003");
        click(phone, R.id.btnEnter);
        AuthCodeActivity code = open(started(AuthCodeActivity.class));
        await(() -> !store.outbox.isEmpty());
        type(code, R.id.etAuthCode, code());
        click(code, R.id.btnEnter);
        signIn(started(EmailLoginActivity.class), "sidorov", "secret3");
        started(MainActivity.class);
        assertEquals(3, signedInUser());
    }

    @Test
    public void restoringThePasswordMailsANewOne() {
        Activity restore = open(RestorePasswordActivity.Companion.withAuthData(RuntimeEnvironment.getApplication(), store.baseUrl() + "/", "ivanov"));
        click(restore, R.id.btnRestore);
        await(() -> !store.outbox.isEmpty());
        // The server has replaced the stored password, so the test checks that the new value
        // differs from the old one and is the one in the mail.
        String password = store.find("users", 1).get("password").getAsString();
        assertNotEquals("secret1", password);
        assertEquals("ivanov@company.example: новый пароль " + password, store.outbox.get(0));
    }

    @Test
    public void restoringWithTheServerDownShowsAnError() {
        Activity restore = open(RestorePasswordActivity.Companion.withAuthData(RuntimeEnvironment.getApplication(), store.baseUrl() + "/", "ivanov"));
        // Stopping the server after the screen is open makes the restore request fail; the test
        // only waits for the error alert and closes it.
        server.stop();
        click(restore, R.id.btnRestore);
        alertTitle();
    }
}
