/*
 * Fills the complaint form as user 1 for a post and for a person, and checks what the form
 * requires and what it sends. The send button stays disabled until a reason is chosen, and the
 * free-text reason also needs a comment. The form opened from a profile offers its own list of
 * reasons and stores the complaint in user_complaints.
 */
package ru.brivavia.complaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import ru.brivavia.MiscTest;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.cherkizovo.R;

/** Needs the stand-in's complaint endpoints (api/v3/messages/complain of feed, api/v3/users/complain of users). */
public class ComplaintTest extends MiscTest {

    @Test
    public void aComplaintOnAPostNeedsAReasonAndForOtherAText() {
        signIn(1);
        ComplaintActivity form = Robolectric.buildActivity(ComplaintActivity.class,
                ComplaintActivity.Companion.openPostComplaint(app, 1L)).setup().get();
        // No reason has been chosen yet, so sending is disabled.
        assertFalse(view(form, R.id.btnEnter).isEnabled());
        tap(form, "Другое (опишите в комментарии)");
        // The "other" reason is not enough by itself: the comment must also have text.
        assertFalse(view(form, R.id.btnEnter).isEnabled());
        ((TextView) view(form, R.id.etComment)).setText("Реклама стороннего магазина");
        assertTrue(view(form, R.id.btnEnter).isEnabled());
        // Sending closes the form and shows a confirmation toast.
        view(form, R.id.btnEnter).performClick();
        await(form::isFinishing);
        assertEquals("Жалоба отправлена", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aComplaintOnAPersonOffersTheirOwnReasons() {
        signIn(1);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.Companion.createIntent(app, 2L)).setup().get();
        // The profile loads asynchronously, so its menu is used only once the name is shown.
        await(() -> !withText(profile, "Петрова Мария").isEmpty());
        shadowOf(profile).clickMenuItem(R.id.action_complain);
        ComplaintActivity form = awaitOpened(ComplaintActivity.class);
        // A reason from the post list is absent from the person list.
        assertTrue(withText(form, "Недостоверная информация").isEmpty());
        tap(form, "Поддельная страница");
        view(form, R.id.btnEnter).performClick();
        await(form::isFinishing);
        // The stored complaint carries the id of the profile's user, 2.
        assertEquals(2, store.table("user_complaints").get(0).get("id").getAsLong());
    }
}
