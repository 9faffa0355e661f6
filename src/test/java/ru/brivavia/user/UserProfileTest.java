/*
 * Exercises a user's profile screen against the test store. It covers what the owner sees compared
 * with a colleague, following and unfollowing, blocking, the chat button's two routes, the QR
 * dialog, picking a ready-made status, and sending thanks with a reward. Checks read both the
 * screen and the store's JSON. Most steps use await because the screen fills in after the activity
 * opens. The private helpers read visibility, toolbar menu state and the store's follow list, and
 * find locates the QR bitmap inside a dialog.
 */
package ru.brivavia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.appcompat.widget.Toolbar;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import ru.brivavia.chat.chats.SingleChatActivity;
import ru.brivavia.currency.MainBalanceActivity;
import ru.brivavia.internal.di.Injection;
import ru.brivavia.user.badge.GiveThanksActivity;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.brivavia.user.profile.status.SetStatusActivity;
import ru.cherkizovo.R;

public class UserProfileTest extends UserScreens {

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean inMenu(Activity a, int itemId) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isVisible();
    }

    /**
     * Matches whom as a whole number in the JSON text of the following array, so 4 does not match
     * [14] or [40]; a user without that field follows no one.
     */
    private boolean follows(long who, long whom) {
        JsonObject u = store.find("users", who);
        return u.has("following") && u.getAsJsonArray("following").toString().matches(".*\\b" + whom + "\\b.*");
    }

    @Test
    public void myProfileShowsMyStatusAndBalanceAndOffersMyOwnActionsOnly() {
        // Also runs the state download before the profile opens, which the balance checks below
        // rely on.
        signInWithState(1);
        UserProfileActivity a = profile(1);
        assertEquals("Иванов Иван", text(a, R.id.tvName));
        assertEquals("💼 На работе", text(a, R.id.tvStatus));
        // The balance block is awaited before its text is read.
        await(() -> shown(a, R.id.llBalance));
        assertEquals("150.0", text(a, R.id.tvBalance));
        assertEquals("бонусы", text(a, R.id.tvCurrency));
        assertFalse(shown(a, R.id.llActions));
        assertTrue(inMenu(a, R.id.action_status) && inMenu(a, R.id.action_settings) && inMenu(a, R.id.action_qr));
        // Block and complain must be hidden on one's own profile.
        assertFalse(inMenu(a, R.id.action_block) || inMenu(a, R.id.action_complain));
        assertEquals(MainBalanceActivity.class.getName(), tap(a.findViewById(R.id.llBalance)).getComponent().getClassName());
    }

    @Test
    public void aColleaguesProfileIsFollowedAndUnfollowedOnTheStandIn() {
        signInWithState(1);
        UserProfileActivity a = profile(4);
        assertEquals("Бухгалтер", text(a, R.id.tvPosition));
        await(() -> shown(a, R.id.llActions));
        assertTrue(shown(a, R.id.btnReward));
        assertFalse(shown(a, R.id.llBalance));
        assertFalse(inMenu(a, R.id.action_status) || inMenu(a, R.id.action_settings));
        assertTrue(inMenu(a, R.id.action_block) && inMenu(a, R.id.action_complain));

        a.findViewById(R.id.btnFollow).performClick();
        // Each click must change the store's following list and flip the button's label; the
        // second click undoes the first.
        await(() -> follows(1, 4) && text(a, R.id.btnFollow).equals(a.getString(R.string.user_profile_unfollow)));
        a.findViewById(R.id.btnFollow).performClick();
        await(() -> !follows(1, 4) && text(a, R.id.btnFollow).equals(a.getString(R.string.user_profile_follow)));
    }

    @Test
    public void aBlockedColleagueStaysBlockedWithHisPostsHidden() {
        signIn(1);
        UserProfileActivity a = profile(4);
        menu(a, R.id.action_block);
        // The positive button of the dialog confirms the block.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shown(a, R.id.tvInactive));
        assertFalse(shown(a, R.id.flPublications));
        // The block is stored as an entry in the ignored table with author_id 4.
        assertTrue(store.table("ignored").stream().anyMatch(i -> i.has("author_id") && i.get("author_id").getAsLong() == 4));

        // A fresh profile screen for user 4 still shows the block and no longer offers it in the
        // menu.
        UserProfileActivity again = profile(4);
        assertTrue(shown(again, R.id.tvInactive));
        assertFalse(inMenu(again, R.id.action_block));
        // Blocking user 4 leaves another profile, user 2, not marked inactive.
        assertFalse(shown(profile(2), R.id.tvInactive));
    }

    @Test
    public void chatGoesToTheMessengerAppWithoutAnApiUrlAndInsideTheAppWithOne() {
        signIn(1);
        UserProfileActivity a = profile(4);
        await(() -> shown(a, R.id.llActions));
        a.findViewById(R.id.btnChat).performClick();
        // With no chat API URL set, the button only shows a toast.
        assertEquals(a.getString(R.string.messenger_chat_not_installed), ShadowToast.getTextOfLatestToast());

        // Once an API URL is set, the same button starts SingleChatActivity with the user's JSON,
        // which contains id 4.
        Injection.INSTANCE.provideNetworkSettings(a).setApiUrl(store.baseUrl() + "/chat/");
        Intent chat = tap(a.findViewById(R.id.btnChat));
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("extra.OUT_CHAT_USER_NEW").contains("\"id\":4"));
    }

    @Test
    public void theQrCodeCarriesTheProfileAddress() throws Exception {
        signIn(1);
        UserProfileActivity a = profile(2);
        menu(a, R.id.action_qr);
        // The QR image is the first ImageView holding a BitmapDrawable that find meets in the
        // dialog's view tree.
        Bitmap qr = ((BitmapDrawable) find(dialog().getWindow().getDecorView()).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing turns the bitmap's pixels back into text, which must be user 2's profile address
        // under /People/.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(store.baseUrl() + "/People/petrova", url);
    }

    /**
     * Depth-first search returning the first ImageView whose drawable is a BitmapDrawable, or null
     * when the tree has none.
     */
    private static ImageView find(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void myStatusPickedFromTheReadyOnesIsStoredAndShown() {
        signIn(1);
        UserProfileActivity a = profile(1);
        menu(a, R.id.action_status);
        // The status screen opens for a result with the current text filled in; the second ready
        // status is picked and saved, and the result goes back to the profile.
        forResult(a, (SetStatusActivity s) -> {
            assertEquals("На работе", text(s, R.id.etStatus));
            item(s, R.id.rvStatuses, 1).findViewById(R.id.llBase).performClick();
            s.findViewById(R.id.btnSave).performClick();
        });
        String[] icons = a.getResources().getStringArray(R.array.status_default_icons);
        String[] texts = a.getResources().getStringArray(R.array.status_default_texts);
        // Row 1 of the list matches index 1 of the default texts and icons, so the store and the
        // status line must hold that pair, shown as icon, a space, then text.
        await(() -> texts[1].equals(store.find("users", 1).get("presence_status").getAsString()));
        assertEquals(icons[1], store.find("users", 1).get("presence_status_icon").getAsString());
        assertEquals(icons[1] + " " + texts[1], text(a, R.id.tvStatus));
    }

    @Test
    public void thanksPostAChosenRewardToTheColleague() {
        signIn(1);
        UserProfileActivity a = profile(4);
        await(() -> shown(a, R.id.btnReward));
        GiveThanksActivity t = open(tap(a.findViewById(R.id.btnReward)));
        // The reward row is laid out but not clicked, so the first send fails with a prompt to
        // choose one.
        View reward = item(t, R.id.rvRewards, 1);
        t.findViewById(R.id.btnSend).performClick();
        assertEquals(t.getString(R.string.give_thanks_choose_reward), ShadowToast.getTextOfLatestToast());

        // Counting posts before sending shows that exactly one post is added.
        int posts = store.table("posts").size();
        reward.performClick();
        ((android.widget.EditText) t.findViewById(R.id.etText)).setText("Спасибо за помощь с отчётом");
        t.findViewById(R.id.btnSend).performClick();
        await(t::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertEquals(posts + 1, store.table("posts").size());
    }
}
