/*
 * Checks both ends of signing a sibling app in with this app's account, within one test. First
 * this app, signed in, answers the companion request on its companion screen. Then its session is
 * erased and it plays the sibling, receiving that answer as an activity result and ending on the
 * main screen with the same token, address and user.
 */
package ru.brivavia.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.auth.companion.CompanionAuthActivity;
import ru.brivavia.data.network.NetworkSettings;
import ru.brivavia.internal.di.Injection;
import ru.brivavia.main.MainActivity;
import ru.brivavia.splash.SplashActivity;
import ru.cherkizovo.R;

public class CompanionAuthTest extends AuthTest {

    /** This app, signed in, lets the sibling app in; the sibling's start, nobody signed in, takes the account. */
    @Test
    public void aSiblingAppSignsInWithThisAccount() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkSettings settings = Injection.INSTANCE.provideNetworkSettings(app);
        signIn(1);
        // Points the API address at the stub server as well; signIn only sets the base address,
        // and the companion screen must load the account before its text appears.
        settings.setApiUrl(store.baseUrl() + "/");
        CompanionAuthActivity companion = Robolectric.buildActivity(CompanionAuthActivity.class).setup().get();
        await(() -> text(companion, R.id.tvAuth).contains("Иванов Иван"));
        click(companion, R.id.btnEnter);
        // The result intent and the current token are kept so the second half can replay the first
        // and compare against it.
        Intent granted = shadowOf(companion).getResultIntent();
        String token = settings.getAuthToken();

        // Erasing the token, the base address and the stored user makes the splash screen start as
        // if nobody had signed in.
        settings.setAuthToken(null);
        settings.setBaseUrl(null);
        Injection.INSTANCE.provideLocalDataSource(app).saveUser(null);
        // A package installed under the messenger name makes the splash screen ask for the
        // companion sign-in instead of the phone sign-in.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = app.getString(R.string.messenger_package);
        shadowOf(app.getPackageManager()).installPackage(messenger);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ask = started(CompanionAuthActivity.class);
        // The first half's result code and intent are delivered as the answer to the splash
        // screen's request.
        shadowOf(splash).receiveResult(ask, shadowOf(companion).getResultCode(), granted);
        started(MainActivity.class);
        assertEquals(token, settings.getAuthToken());
        assertEquals(store.baseUrl() + "/", settings.getBaseUrl());
        assertEquals(1, signedInUser());
    }
}
