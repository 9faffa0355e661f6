/*
 * Drives the about screen and the tab of the signed-in main screen that holds the about row,
 * through Robolectric and against the stub server that AppTest seeds. Each test taps rows and
 * buttons, then checks which screen or outside action follows by looking at the intent the app
 * starts next. The licences page opens a view intent for a web address, the tab's rows each start
 * their own screen, and five logo taps open the log list, whose file is shared through a content
 * URI.
 */
package ru.brivavia.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import ru.brivavia.MiscTest;
import ru.brivavia.about.licenses.LicensesActivity;
import ru.brivavia.debug.logs.DebugActivity;
import ru.brivavia.disk.DiskActivity;
import ru.brivavia.feedback.FeedbackActivity;
import ru.brivavia.main.MainActivity;
import ru.brivavia.qr.QRActivity;
import ru.brivavia.references.ReferencesActivity;
import ru.cherkizovo.R;

public class AboutTest extends MiscTest {

    @Test
    public void aboutFromTheMoreTabShowsTheVersionAndLicences() {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.Companion.createIntent(app)).setup().get();
        ((ViewPager2) view(main, R.id.vpMain)).setCurrentItem(4, false);
        tap(main, "О приложении");
        AboutActivity about = awaitOpened(AboutActivity.class);
        // The build text may be set after setup, so await polls until it has the expected prefix
        // rather than reading it once.
        await(() -> ((TextView) view(about, R.id.tvBuildInfo)).getText().toString().startsWith("Версия 4.4.112 от "));

        view(about, R.id.btnLicenses).performClick();
        LicensesActivity licenses = awaitOpened(LicensesActivity.class);
        tap(licenses, "Kotlin");
        // The licence row leads outside the app, so only the started intent's action and data are
        // checked; nothing is opened.
        Intent site = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://github.com/JetBrains/kotlin", site.getDataString());
    }

    @Test
    public void theMoreTabOpensReferencesPagesSupportDiskAndTheScannerOnceTheCameraIsAllowed() {
        signIn(1);
        // Granted before the screen starts, so the scanner row opens its screen and not a
        // permission request.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.Companion.createIntent(app)).setup().get();
        ((ViewPager2) view(main, R.id.vpMain)).setCurrentItem(4, false);
        // Pairs of row text and the activity that row must start; the loop steps by two to read
        // each pair.
        Object[] rows = {"Справочники", ReferencesActivity.class, "Страницы", ReferencesActivity.class,
                "Обратная связь", FeedbackActivity.class, "Диск", DiskActivity.class, "QR-код", QRActivity.class};
        for (int i = 0; i < rows.length; i += 2) {
            tap(main, (String) rows[i]);
            // awaitStarted consumes each row's intent without opening it, so the main screen stays
            // in front for the next tap.
            assertEquals(((Class<?>) rows[i + 1]).getName(), awaitStarted().getComponent().getClassName());
        }
    }

    @Test
    public void fiveTapsOnTheLogoOpenTheLogsAndOneIsShared() {
        // Writes a log line first, so the log list has a file to show and share.
        timber.log.Timber.i("a line for this start's log file");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            view(about, R.id.imageView2).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        DebugActivity logs = awaitOpened(DebugActivity.class);
        assertShows(logs, "Последние 10 логов");
        tap(logs, ".txt");
        Intent share = awaitStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared file goes out through the app's FileProvider, whose cached roots AppTest
        // clears before each test.
        assertTrue(share.getDataString().startsWith("content://ru.cherkizovo.provider/files/logs/"));
    }
}
