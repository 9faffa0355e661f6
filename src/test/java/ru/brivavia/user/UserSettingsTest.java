/*
 * Covers the settings screens opened from the user's own profile: logout, about-me with education
 * and work editing, contacts with accounts, phone visibility and a work phone, rejection of a bad
 * account name, and push and email notifications. Each test edits fields, saves, then checks both
 * user 1's JSON in the store and a freshly opened screen. A value must therefore survive the round
 * trip through the store, not just stay in the view. Sub-screens opened for a result are driven
 * through forResult, so their results reach the parent before it saves.
 */
package ru.brivavia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import androidx.appcompat.widget.SwitchCompat;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import ru.brivavia.auth.phone.PhoneLoginActivity;
import ru.brivavia.internal.di.Injection;
import ru.brivavia.splash.SplashActivity;
import ru.brivavia.user.settings.UserSettingsActivity;
import ru.brivavia.user.settings.about_me.AboutMeSettingsActivity;
import ru.brivavia.user.settings.about_me.education.UniversitySettingsActivity;
import ru.brivavia.user.settings.about_me.work.WorkSettingsActivity;
import ru.brivavia.user.settings.contacts.ContactsSettingsActivity;
import ru.brivavia.user.settings.contacts.work_phone.WorkPhoneActivity;
import ru.brivavia.user.settings.notifications.NotificationSettingsActivity;
import ru.brivavia.user.settings.notifications.email.EmailSettingsActivity;
import ru.cherkizovo.R;

public class UserSettingsTest extends UserScreens {

    /** My settings, opened from my profile's menu. */
    private UserSettingsActivity settings() {
        // Every test starts here, so every test acts as user 1.
        signIn(1);
        android.app.Activity p = profile(1);
        menu(p, R.id.action_settings);
        return open(awaitStarted());
    }

    /**
     * Looked up in the store on each call rather than kept in a field.
     */
    private JsonObject me() {
        return store.find("users", 1);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void logoutForgetsMeAndTheNextStartAsksToSignIn() {
        UserSettingsActivity s = settings();
        s.findViewById(R.id.tvLogout).performClick();
        // Confirming logout starts the splash screen and finishes the settings screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent splash = awaitStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(s.isFinishing());
        // The local data source must report that nobody is logged in.
        assertFalse(Injection.INSTANCE.provideLocalDataSource(s).isLogged().blockingGet());

        // A new splash start then goes to phone sign-in, as it does with nobody signed in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(PhoneLoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aboutMeEditsAreStoredAndShownAgain() {
        UserSettingsActivity s = settings();
        AboutMeSettingsActivity about = open(tap(s.findViewById(R.id.tvAboutMe)));
        await(() -> text(about, R.id.etName).equals("Иван"));
        assertEquals("Шахматы", text(about, R.id.etHobby));
        type(about, R.id.etHobby, "Бег");
        type(about, R.id.etLanguages, "русский, немецкий");
        ((SwitchCompat) about.findViewById(R.id.switchHideYear)).setChecked(true);

        // Tapping the first education row starts UniversitySettingsActivity for a result, which
        // forResult answers below.
        item(about, R.id.rvEducation, 0).findViewById(R.id.rlBase).performClick();
        forResult(about, (UniversitySettingsActivity u) -> {
            assertEquals("МГТУ им. Баумана", text(u, R.id.etUniversity));
            type(u, R.id.etUniversity, "МГУ");
            u.findViewById(R.id.btnSave).performClick();
        });
        item(about, R.id.rvWork, 0).findViewById(R.id.rlBase).performClick();
        // Deletes the first work entry; after saving, the store holds no work experiences.
        forResult(about, (WorkSettingsActivity w) -> w.findViewById(R.id.btnDelete).performClick());
        // Saving sends the typed fields, the switch and the returned education and work changes,
        // then closes the screen.
        about.findViewById(R.id.btnSave).performClick();
        await(about::isFinishing);

        assertEquals("Бег", me().get("hobby").getAsString());
        assertEquals("русский, немецкий", me().get("languages").getAsString());
        assertEquals("МГУ", me().getAsJsonArray("educations").get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(0, me().getAsJsonArray("work_experiences").size());
        // The hide-year switch is stored as is_hidden_year_birth_date.
        assertTrue(me().get("is_hidden_year_birth_date").getAsBoolean());

        AboutMeSettingsActivity again = open(AboutMeSettingsActivity.Companion.createIntent(s));
        await(() -> text(again, R.id.etHobby).equals("Бег"));
        assertTrue(((SwitchCompat) again.findViewById(R.id.switchHideYear)).isChecked());
        assertEquals("МГУ", text(item(again, R.id.rvEducation, 0), R.id.tvTitle));
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) again.findViewById(R.id.rvWork)).getAdapter().getItemCount());
    }

    @Test
    public void contactsAccountsPhoneVisibilityAndWorkPhoneAreStored() {
        UserSettingsActivity s = settings();
        ContactsSettingsActivity c = open(tap(s.findViewById(R.id.tvContacts)));
        await(() -> text(c, R.id.etTelegram).equals("ivanov_dev"));
        type(c, R.id.etTelegram, "ivanov_new");
        type(c, R.id.etSkype, "ivan_skype");
        ((SwitchCompat) c.findViewById(R.id.switchEnableEditing)).setChecked(true);
        // The work phone row opens WorkPhoneActivity for a result, and its number and extension
        // come back joined.
        c.findViewById(R.id.rlWorkPhone).performClick();
        forResult(c, (WorkPhoneActivity w) -> {
            type(w, R.id.etPhone, "+7 (495) 123-45-67");
            type(w, R.id.etAddingPhone, "204");
            w.findViewById(R.id.btnSave).performClick();
        });
        // The number +7 (495) 123-45-67 comes back as its digits alone and is joined to extension
        // 204 by a comma and a space, giving 74951234567, 204.
        assertEquals("74951234567, 204", text(c, R.id.tvWorkPhone));
        c.findViewById(R.id.btnSave).performClick();
        await(c::isFinishing);

        // Accounts are stored as an ordered array of type and value pairs, Telegram first and then
        // Skype.
        assertEquals("[{\"type\":\"TELEGRAM\",\"value\":\"ivanov_new\"},{\"type\":\"SKYPE\",\"value\":\"ivan_skype\"}]",
                me().get("accounts").toString());
        // The checked switch is saved as is_phone_hidden true.
        assertTrue(me().get("is_phone_hidden").getAsBoolean());
        assertEquals("74951234567, 204", me().getAsJsonObject("contacts").get("phone_work").getAsString());

        ContactsSettingsActivity again = open(ContactsSettingsActivity.Companion.createIntent(s));
        await(() -> text(again, R.id.etSkype).equals("ivan_skype"));
        assertTrue(((SwitchCompat) again.findViewById(R.id.switchEnableEditing)).isChecked());
        assertEquals("74951234567, 204", text(again, R.id.tvWorkPhone));
        // Opening the work phone screen with the joined string splits it again, so 204 lands in
        // the extension field.
        WorkPhoneActivity phone = open(WorkPhoneActivity.Companion.createIntent(s, text(again, R.id.tvWorkPhone)));
        assertEquals("204", text(phone, R.id.etAddingPhone));
    }

    @Test
    public void anInvalidAccountNameIsNotSaved() {
        UserSettingsActivity s = settings();
        ContactsSettingsActivity c = open(tap(s.findViewById(R.id.tvContacts)));
        await(() -> text(c, R.id.etTelegram).equals("ivanov_dev"));
        // Saving this name must not reach the store.
        type(c, R.id.etTelegram, "иван иванов");
        c.findViewById(R.id.btnSave).performClick();
        assertEquals(c.getString(R.string.profile_fields_verification_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        assertEquals("ivanov_dev", me().getAsJsonArray("accounts").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void pushAndEmailSettingsAreStoredAndShownAgain() {
        UserSettingsActivity s = settings();
        NotificationSettingsActivity n = open(tap(s.findViewById(R.id.tvNotifications)));
        SwitchCompat postLike = n.findViewById(R.id.switchPostLike);
        // Waits until the push settings row for user 1 exists in the store, so the switches show
        // stored values before the click.
        await(() -> n.findViewById(R.id.switchNewFollower).isShown() && store.find("push_settings", 1) != null);
        await(() -> !postLike.isChecked() && ((SwitchCompat) n.findViewById(R.id.switchPostReply)).isChecked());
        // One click on post like turns it on and saves it to the store without a save button.
        postLike.performClick();
        await(() -> store.find("push_settings", 1).get("post_like").getAsBoolean());
        ((SwitchCompat) n.findViewById(R.id.switchSound)).performClick();

        // A fresh screen shows the stored values: post like on, sound off after its click, and
        // push still on.
        NotificationSettingsActivity again = open(NotificationSettingsActivity.Companion.createIntent(s));
        await(() -> ((SwitchCompat) again.findViewById(R.id.switchPostLike)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchSound)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switchPush)).isChecked());

        EmailSettingsActivity email = open(tap(again.findViewById(R.id.tvEmail)));
        // Row 2 of the email categories is private messages, as the title check below confirms.
        android.view.View privateMessages = item(email, R.id.rvChats, 2);
        privateMessages.performClick();
        await(() -> store.find("email_settings", 1).get("subscribe_receive_private_message").getAsBoolean());
        // Opened by class rather than through the factory, so it reloads from the store.
        EmailSettingsActivity emailAgain = open(new Intent(s, EmailSettingsActivity.class));
        android.view.View row = item(emailAgain, R.id.rvChats, 2);
        assertEquals(s.getString(R.string.settings_email_categories_subscribe_receive_private_message), text(row, R.id.tvTitle));
        // The row's icon is read through its shadow to compare the resource it was created from.
        assertEquals(R.drawable.notifications_off, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) row.findViewById(R.id.ivDismissed)).getDrawable()).getCreatedFromResId());
    }
}
