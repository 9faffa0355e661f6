/*
 * Robolectric tests cover numbers that sign-in sends to the agreement screen before any SMS code.
 * A number the store does not know goes on to the registration form. There an empty submit must
 * mark the name field and start nothing, and only a filled one leads to the code screen. A known
 * number is sent back to phone login instead. Both tests end on onboarding and check the user
 * record the store then holds.
 */
package ru.brivavia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.agreement.AgreementActivity;
import ru.brivavia.auth.phone.PhoneLoginActivity;
import ru.brivavia.auth.phone.code.AuthCodeActivity;
import ru.brivavia.auth.signup.RegisterUserActivity;
import ru.brivavia.onboarding.OnboardingActivity;
import ru.cherkizovo.R;

public class RegistrationTest extends AuthTest {

    @Test
    public void aNewNumberAcceptsTheAgreementAndRegisters() throws Exception {
        AgreementActivity agreement = open(of(AgreementActivity.class, signInByPhone("+79161234567")));
        // The accept button becomes visible only once the agreement has loaded, so clicking
        // earlier would do nothing.
        await(() -> view(agreement, R.id.btnAccept).getVisibility() == View.VISIBLE);
        assertEquals("Соглашение для новых сотрудников", text(agreement, R.id.tvAgreementTitle));
        click(agreement, R.id.btnAccept);
        RegisterUserActivity form = open(started(RegisterUserActivity.class));
        click(form, R.id.btnReady);
        // The empty name is flagged on its TextInputLayout and no next screen starts.
        assertTrue(((TextInputLayout) view(form, R.id.tilName)).isErrorEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitOutDebounce();
        type(form, R.id.etName, "Анна");
        type(form, R.id.etLastName, "Орлова");
        type(form, R.id.etPosition, "Технолог");
        click(form, R.id.btnReady);
        enterCode(started(AuthCodeActivity.class));
        started(OnboardingActivity.class);
        JsonObject user = store.find("users", signedInUser());
        // The stored full name puts the last name before the first name.
        assertEquals("Орлова Анна", user.get("full_name").getAsString());
        assertEquals("+79161234567", user.getAsJsonObject("contacts").get("phone_mobile").getAsString());
        // Registration also adds the new user's id to the members of company 2.
        assertTrue(store.find("companies", 2).getAsJsonArray("members").contains(user.get("id")));
    }

    @Test
    public void aKnownNumberAcceptsTheAgreementAndSignsUp() {
        AgreementActivity agreement = open(of(AgreementActivity.class, signInByPhone("+79160000006")));
        await(() -> view(agreement, R.id.btnAccept).getVisibility() == View.VISIBLE);
        click(agreement, R.id.btnAccept);
        // Accepting returns a known number to phone login, which goes straight on to the code
        // screen.
        open(started(PhoneLoginActivity.class));
        enterCode(started(AuthCodeActivity.class));
        started(OnboardingActivity.class);
        assertEquals(6, signedInUser());
        // User 6 is marked as having accepted the policy only after this flow.
        assertTrue(store.find("users", 6).get("policy_accepted").getAsBoolean());
    }
}
