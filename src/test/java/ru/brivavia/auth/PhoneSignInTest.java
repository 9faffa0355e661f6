/*
 * Robolectric tests drive the phone sign-in flow screen by screen against the store inherited from
 * AuthTest, checking both what each screen shows and what the store records. Each step opens the
 * activity from the intent the previous click started. An assertion therefore fails as soon as a
 * step starts a different screen than expected. The cases cover a right and a wrong SMS code, a
 * token renewed on a signed-in start, and a country code picked from a search. They also cover
 * choosing one of two companies and the failure screen shown when no company takes the number.
 */
package ru.brivavia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.auth.fail.FailActivity;
import ru.brivavia.auth.phone.PhoneLoginActivity;
import ru.brivavia.auth.phone.code.AuthCodeActivity;
import ru.brivavia.auth.phone.companies.SelectCompanyActivity;
import ru.brivavia.auth.phone.countries.CountriesCodesActivity;
import ru.brivavia.data.network.NetworkSettings;
import ru.brivavia.internal.di.Injection;
import ru.brivavia.main.MainActivity;
import ru.brivavia.onboarding.OnboardingActivity;
import ru.brivavia.splash.SplashActivity;
import ru.cherkizovo.R;

public class PhoneSignInTest extends AuthTest {

    @Test
    public void phoneAndSmsCodeSignInThenOnboardingThenMain() {
        // The number is typed here with spaces and a dash, while the wrong-code test passes it as
        // plain digits; both reach the code screen.
        enterCode(signInByPhone("+7 916 000-00-01"));
        OnboardingActivity onboarding = open(started(OnboardingActivity.class));
        assertEquals(1, signedInUser());
        // Four clicks move past pages one to four; the fifth click, once the button shows the
        // start label, leaves onboarding for the main screen.
        for (int page = 1; page < 5; page++) click(onboarding, R.id.btnNext);
        assertEquals("Начать", text(onboarding, R.id.btnNext));
        click(onboarding, R.id.btnNext);
        started(MainActivity.class);
    }

    @Test
    public void wrongSmsCodeShowsTheCodesErrorAndStays() {
        AuthCodeActivity screen = open(of(AuthCodeActivity.class, signInByPhone("+79160000001")));
        // Types whichever of the two codes differs from code(): 1111 if code() is 0000, otherwise
        // 0000, so the entered code never matches.
        type(screen, R.id.etAuthCode, code().equals("0000") ? "1111" : "0000");
        click(screen, R.id.btnEnter);
        assertEquals("Неверный код подтверждения", alertTitle());
        // No started activity and -1 for the signed-in user together show the app stayed on the
        // code screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(-1, signedInUser());
    }

    @Test
    public void signedInStartRenewsTheTokenAndOpensMain() {
        signIn(1);
        // The settings hold the token before and after SplashActivity runs, so the two reads can
        // be compared.
        NetworkSettings settings = Injection.INSTANCE.provideNetworkSettings(RuntimeEnvironment.getApplication());
        String old = settings.getAuthToken();
        Robolectric.buildActivity(SplashActivity.class).setup();
        started(MainActivity.class);
        assertNotEquals(old, settings.getAuthToken());
        // The old token no longer resolves to anyone while the new one resolves to user 1, so the
        // start both issued a new token and dropped the old one.
        assertNull(store.userByToken(old));
        assertEquals(1, store.userByToken(settings.getAuthToken()).get("id").getAsLong());
    }

    @Test
    public void countryCodeIsPickedFromTheSearchedList() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        PhoneLoginActivity login = open(started(PhoneLoginActivity.class));
        click(login, R.id.btnCountry);
        Intent pick = started(CountriesCodesActivity.class);
        CountriesCodesActivity countries = open(pick);
        RecyclerView list = view(countries, R.id.rvCountries);
        // The country list fills asynchronously; searching before more than a hundred entries
        // arrive could filter a list that is still empty.
        await(() -> list.getAdapter().getItemCount() > 100);
        countries.doSearch("Белор", true);
        // Both the adapter count and the laid-out children must be one, or getChildAt(0) could
        // still be null.
        await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Robolectric does not deliver the picker's result itself, so it is handed to the login
        // screen together with the intent that started the picker.
        shadowOf(login).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+375", text(login, R.id.btnCountry));
        // The picked code is shown on the country button and also placed at the start of the phone
        // field.
        assertEquals("+375", text(login, R.id.etPhone));
    }

    @Test
    public void aNumberInTwoCompaniesChoosesOne() {
        // Number 5 is in two companies, so sign-in leads to company selection before any code.
        SelectCompanyActivity select = open(of(SelectCompanyActivity.class, signInByPhone("+79160000005")));
        RecyclerView list = view(select, R.id.rvAddresses);
        await(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        enterCode(started(AuthCodeActivity.class));
        started(OnboardingActivity.class);
        assertEquals(5, signedInUser());
        // The first confirmation that carries a company must name company 2, the second row picked
        // above.
        assertEquals(2, store.where("confirmations", c -> c.has("company")).get(0).get("company").getAsLong());
        // That company's network has the built-in messenger.
        assertEquals(store.find("networks", 2).get("api_url").getAsString(),
                Injection.INSTANCE.provideNetworkSettings(RuntimeEnvironment.getApplication()).getApiUrl());
    }

    @Test
    public void aNumberNoCompanyTakesShowsTheFailureScreen() {
        // With company 2 closed to registration, this number is taken by no company and sign-in
        // ends on the failure screen.
        store.find("companies", 2).addProperty("open_registration", false);
        Activity fail = open(of(FailActivity.class, signInByPhone("+79161234567")));
        assertEquals("Попробовать снова", text(fail, R.id.btnFeedback));
        assertEquals("Не удалось войти", ((Toolbar) view(fail, R.id.toolbar)).getTitle().toString());
        click(fail, R.id.btnFeedback);
        // The retry button finishes the failure screen rather than starting another one.
        assertTrue(fail.isFinishing());
    }
}
