/*
 * Drives the feedback form from a signed-out launch that carries the typed phone. A first tap on
 * send with empty fields must show a field error and store nothing. The filled form is then sent,
 * and the stored request's phone, login and text are checked. Confirming the success dialog
 * finishes the form.
 */
package ru.brivavia.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import ru.brivavia.MiscTest;
import ru.cherkizovo.R;

public class FeedbackTest extends MiscTest {

    @Test
    public void aSupportRequestReachesTheServerOnceTheFormIsFilled() {
        // Opened from the phone sign-in screen, before anyone signed in, with the typed phone.
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.Companion.createIntent(app, "+7 (916) 000-00-01")).setup().get();
        view(form, R.id.vgSendFeedback).performClick();
        assertEquals("Заполните поле правильно", ((com.google.android.material.textfield.TextInputLayout) view(form, R.id.tilProblemDescription)).getError());
        assertTrue(store.table("support_requests").isEmpty());

        ((TextView) view(form, R.id.etProblemDescription)).setText("Не приходит СМС с кодом");
        ((TextView) view(form, R.id.etEmail)).setText("ivanov@company.example");
        ((TextView) view(form, R.id.etLogin)).setText("123-456-789 01");
        // Moves the main looper's clock on by a second, so anything the form scheduled after the
        // typing has run before the second tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view(form, R.id.vgSendFeedback).performClick();

        await(() -> ShadowDialog.getLatestDialog() != null);
        JsonObject sent = store.table("support_requests").get(0);
        // Example: the typed "+7 (916) 000-00-01" arrives as "+79160000001" and "123-456-789 01"
        // as "12345678901", so punctuation and spaces are dropped before sending.
        assertEquals("+79160000001", sent.get("phone_number").getAsString());
        assertEquals("12345678901", sent.get("login").getAsString());
        assertTrue(sent.get("text").getAsString().startsWith("Не приходит СМС с кодом\n\nBrivaVia для Android"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(form::isFinishing);
    }
}
