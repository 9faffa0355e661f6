/*
 * Covers the screen that a tap on the subscribers block of a profile's first publications row
 * opens. It checks the signed-in user's own contacts, counters and awards, and a colleague's
 * hidden phone and birth year. It also covers the followers list and the resume, with its
 * education, work, PDF download and edit rights. Each test signs in, opens the screen through
 * moreOf or from ResumeActivity's factory, and compares text with the seeded users in the test
 * store. One test edits the store's JSON before opening, to set a job period.
 */
package ru.brivavia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import ru.brivavia.user.list.UserListActivity;
import ru.brivavia.user.more.MoreInfoActivity;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.brivavia.user.resume.ResumeActivity;
import ru.brivavia.user.resume.education.ResumeUniversityActivity;
import ru.brivavia.user.resume.work.ResumeWorkActivity;
import ru.brivavia.user.reward.RewardInfoActivity;
import ru.brivavia.user.settings.about_me.AboutMeSettingsActivity;
import ru.cherkizovo.R;

public class MoreInfoTest extends UserScreens {

    /**
     * Opens the given user's profile and taps the subscribers block in the first item of its
     * publications list. It then waits until the resume row is shown, so callers read a loaded
     * screen.
     */
    private MoreInfoActivity moreOf(long userId) {
        UserProfileActivity p = profile(userId);
        View info = item(p, R.id.rvPublications, 0);
        MoreInfoActivity more = open(tap(info.findViewById(R.id.rlSubscribers)));
        await(() -> more.findViewById(R.id.rlResume).isShown());
        return more;
    }

    @Test
    public void moreAboutMeShowsMyContactsCountersAndAwards() {
        signIn(1);
        UserProfileActivity p = profile(1);
        // The subscribers count on the profile and the readers count on this screen must agree;
        // both are 3 for user 1.
        assertEquals("3", text(item(p, R.id.rvPublications, 0), R.id.tvSubscribersCount));
        MoreInfoActivity more = moreOf(1);
        assertEquals("русский, английский", text(more, R.id.tvLanguages));
        assertEquals("ivanov_dev", text(more, R.id.tvTelegram));
        assertEquals("+79160000001", text(more, R.id.tvMobilePhone));
        assertEquals("3", text(more, R.id.tvReaders));
        assertEquals("11.01.1991", text(more, R.id.tvBirthdayDate));
        assertFalse(more.findViewById(R.id.vgVkontakte).isShown());

        // Tapping the phone row starts an intent whose URI has the stored number as its
        // scheme-specific part.
        Intent dial = tap(more.findViewById(R.id.vgMobilePhone));
        assertEquals("+79160000001", dial.getData().getSchemeSpecificPart());

        RewardInfoActivity reward = open(tap(item(more, R.id.rvAwards, 0)));
        await(() -> text(reward, R.id.ivTitle).equals("Наставник"));
        assertEquals("За помощь новым коллегам", text(reward, R.id.ivDescription));
    }

    @Test
    public void aColleaguesHiddenPhoneAndBirthYearAreNotShown() {
        signIn(1);
        MoreInfoActivity more = moreOf(2);
        assertFalse(more.findViewById(R.id.vgMobilePhone).isShown());
        // The date keeps the day, 12 followed by a space, but drops the year 1992 for user 2.
        assertTrue(text(more, R.id.tvBirthdayDate).startsWith("12 ") && !text(more, R.id.tvBirthdayDate).contains("1992"));
    }

    @Test
    public void followersListOpensTheirProfiles() {
        // Signed in as user 2 while viewing user 1's followers.
        signIn(2);
        MoreInfoActivity more = moreOf(1);
        UserListActivity list = open(tap(more.findViewById(R.id.rlReaders)));
        assertEquals(list.getString(R.string.user_followers_title), ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        // Waits until position 2 is laid out, so the list has at least three rows before row 0 is
        // tapped.
        item(list, R.id.recyclerView, 2);
        Intent profile = tap(item(list, R.id.recyclerView, 0));
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Row 0 is user 2, the viewer, and the profile intent carries that id in EXTRA_USER_ID.
        assertEquals(2, profile.getLongExtra("EXTRA_USER_ID", 0));
    }

    @Test
    public void theResumeListsEducationAndWorkAndDownloadsTheCv() throws Exception {
        signIn(1);
        ResumeActivity resume = open(tap(moreOf(1).findViewById(R.id.rlResume)));
        await(() -> text(resume, R.id.tvName).equals("Иван"));
        // The edit action is visible on one's own resume; aColleaguesResumeCannotBeEdited checks
        // the opposite case.
        assertTrue(((Toolbar) resume.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit).isVisible());

        ResumeUniversityActivity uni = open(tap(item(resume, R.id.rvEducation, 0).findViewById(R.id.rlBase)));
        assertEquals("МГТУ им. Баумана", text(uni, R.id.tvUniversity));
        ResumeWorkActivity work = open(tap(item(resume, R.id.rvWorkExperience, 0).findViewById(R.id.rlBase)));
        assertEquals("Черкизово", text(work, R.id.tvCompanyName));
        assertEquals("Инженер", text(work, R.id.tvPosition));

        // Downloading writes a PDF named after the user into the cache dir and starts a viewer
        // intent typed application/pdf.
        menu(resume, R.id.action_download);
        Intent view = awaitStarted();
        assertEquals("application/pdf", view.getType());
        String pdf = new String(Files.readAllBytes(new File(resume.getCacheDir(), "CV Иван Иванов.pdf").toPath()), StandardCharsets.US_ASCII);
        // The bytes are read as ASCII so the parenthesised text strings, which hold a Latin
        // spelling of the name, can be found with contains.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Ivanov Ivan)") && pdf.contains("(MGTU im. Baumana"));

        menu(resume, R.id.action_edit);
        assertEquals(AboutMeSettingsActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aFinishedJobShowsItsYearsAndMonths() {
        signIn(1);
        // Edits user 1's first work period in place before the resume opens, so the screen loads
        // the new dates.
        com.google.gson.JsonObject period = store.find("users", 1).getAsJsonArray("work_experiences").get(0).getAsJsonObject().getAsJsonObject("period");
        period.addProperty("start", "2015-02-15");
        period.addProperty("end", "2017-04-15");
        ResumeActivity resume = open(ResumeActivity.Companion.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 1));
        // From 2015-02-15 to 2017-04-15 is 2 years and 2 months, and the period text must end with
        // that count.
        assertTrue(text(item(resume, R.id.rvWorkExperience, 0), R.id.tvPeriod).endsWith(", 2 и 2 месяцев"));
    }

    @Test
    public void aColleaguesResumeCannotBeEdited() {
        signIn(1);
        ResumeActivity resume = open(ResumeActivity.Companion.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 2));
        await(() -> text(resume, R.id.tvName).equals("Мария"));
        assertFalse(((Toolbar) resume.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit).isVisible());
    }
}
