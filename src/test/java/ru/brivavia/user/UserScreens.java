package ru.brivavia.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import ru.brivavia.AppTest;
import ru.brivavia.internal.di.Injection;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.cherkizovo.R;

/** Helpers for driving the profile and settings screens. */
public abstract class UserScreens extends AppTest {

    /** Signs in as the seeded user and fetches the state, as the app's sign-in does. */
    protected void signInWithState(long userId) {
        signIn(userId);
        Injection.INSTANCE.provideDownloadState(RuntimeEnvironment.getApplication()).execute(null).blockingAwait();
    }

    protected UserProfileActivity profile(long userId) {
        UserProfileActivity a = open(UserProfileActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), userId));
        await(() -> text(a, R.id.tvName).length() > 0);
        return a;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list's item at the position, once it is laid out. */
    protected static View item(Activity a, int listId, int position) {
        await(() -> {
            RecyclerView rv = a.findViewById(listId);
            if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() <= position) return false;
            rv.scrollToPosition(position);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Chooses a menu item as a tap on the toolbar's menu would. */
    protected static void menu(Activity a, int itemId) {
        shadowOf(a).clickMenuItem(itemId);
        await(() -> true);
    }

    protected static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (AlertDialog) d;
    }

    /** Opens the screen the activity started for a result, returns it with its result handed back to the opener. */
    protected static <T extends Activity> T forResult(Activity opener, java.util.function.Consumer<T> use) {
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        T screen = open(started.intent);
        use.accept(screen);
        await(screen::isFinishing);
        shadowOf(opener).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        await(() -> true);
        return screen;
    }

    /** Taps the view and returns the screen the tap starts. */
    protected static Intent tap(View v) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        v.performClick();
        return awaitStarted();
    }
}
