/*
 * Checks the screen the manifest names for managing space. It opens with a dialog that offers to
 * delete all app data, and confirming it makes the activity manager report the user data as
 * cleared.
 */
package ru.brivavia.clearer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import ru.brivavia.MiscTest;

public class DataClearTest extends MiscTest {

    @Test
    public void theWipeIsOfferedAndDoneOnceConfirmed() throws Exception {
        // Android's storage settings open the app's manage-space screen.
        String manageSpace = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName;
        // The activity is started by the class name read from the manifest, so the test follows
        // whatever class the manifest declares.
        open(new Intent().setClassName(app, manageSpace));
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog is shown asynchronously, so it is read only after the wait has seen it.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Удалить все данные приложения? После этого нужно будет войти заново.",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wipe runs asynchronously, so the test waits until Robolectric's ActivityManager
        // shadow has recorded the clear.
        await(() -> shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }
}
