package ru.brivavia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import ru.brivavia.AppTest;
import ru.brivavia.domain.messenger.SaveMessengerPushes;
import ru.brivavia.domain.messenger.SavedPushes;
import ru.brivavia.internal.di.Injection;
import ru.cherkizovo.R;

/**
 * The main screen as the Splash opens it for a signed-in user, and what its tests read there; the screen is tall
 * enough to show whole lists.
 */
@Config(qualifiers = "h1200dp")
public abstract class MainScreenTest extends AppTest {

    protected MainActivity openMain(long userId) {
        signIn(userId);
        return open(MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication()));
    }

    protected static View tab(MainActivity main, int position) {
        ViewPager2 pager = view(main, R.id.vpMain);
        pager.setCurrentItem(position, false);
        await(() -> main.getSupportFragmentManager().findFragmentByTag("f" + position) != null
                && main.getSupportFragmentManager().findFragmentByTag("f" + position).isResumed());
        return main.getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    /** The tab's unread counter, "" while hidden. */
    protected static String counter(MainActivity main, int position) {
        TextView tv = ((TabLayout) view(main, R.id.tabMain)).getTabAt(position).getCustomView().findViewById(R.id.tvTabCounter);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    /** The shown texts of a view and all it holds. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The first view under root showing this text, or its ancestor with the given id. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's row that shows this text. */
    protected static View item(View list, String text) {
        View v = withText(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Asserts that the app started the screen of the expected intent, with its extras. */
    protected static void assertOpened(Intent expected) {
        Intent started = awaitStarted();
        assertEquals(expected.getComponent(), started.getComponent());
        for (String key : expected.getExtras().keySet()) assertEquals(expected.getExtras().get(key), started.getExtras().get(key));
    }

    /** Installs the messenger app of R.string.messenger_package on the device, with its launcher activity. */
    protected static void installMessenger() {
        String pkg = RuntimeEnvironment.getApplication().getString(R.string.messenger_package);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** Stores the count of the messenger's pushes as the app's push handling does. */
    protected static void messengerPushes(int count) {
        Injection.INSTANCE.provideSaveMessengerPushes(RuntimeEnvironment.getApplication())
                .execute(new SaveMessengerPushes.Params(new SavedPushes(count))).blockingAwait();
    }

    protected static void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), awaitStarted().getComponent().getClassName());
    }
}
