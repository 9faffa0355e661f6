/*
 * Walks the events screens as user 1 against the seeded events and checks counts, lists, displayed
 * times and stored answers. hub() signs in, opens the events hub and waits for its past count, so
 * each test starts from loaded data. Screens are reached through the intents the hub and event
 * screens start, and back() delivers a cancelled result to the hub, after which the tests expect
 * refreshed counts. Answers are read from each event's eventUsers array, where the tests expect
 * attend 0 for going and 2 for not going.
 */
package ru.brivavia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.brivavia.group.GroupsTest.click;
import static ru.brivavia.group.GroupsTest.text;
import static ru.brivavia.group.GroupsTest.texts;

import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonElement;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.brivavia.AppTest;
import ru.brivavia.event.list.EventsListActivity;
import ru.brivavia.event.my.EventsAdapter;
import ru.brivavia.event.my.EventsMyActivity;
import ru.brivavia.event.participants.ParticipantsActivity;
import ru.brivavia.event.single.SingleEventActivity;
import ru.brivavia.event.type.EventsTypeActivity;
import ru.cherkizovo.R;

public class EventsTest extends AppTest {

    /** The hub as user 1 (going to events 1, 3 and the past 4, invited to 2) opens it from the More tab. */
    private EventsListActivity hub() {
        signIn(1);
        EventsListActivity hub = Robolectric.buildActivity(EventsListActivity.class,
                EventsListActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The past count, 1, loads along with the rest of the hub, so reaching it means the hub is
        // filled.
        await(() -> text(hub, R.id.tvPastEventsCount).equals("1"));
        return hub;
    }

    /**
     * Returns the user's attend value for the event, or -1 when the user is not in its eventUsers.
     */
    private int answer(long eventId, long userId) {
        for (JsonElement e : store.find("events", eventId).getAsJsonArray("eventUsers")) {
            if (e.getAsJsonObject().get("userId").getAsLong() == userId) return e.getAsJsonObject().get("attend").getAsInt();
        }
        return -1;
    }

    /** Back in the hub from the screens it opened, as Android returns there. */
    private static void back(Activity hub, Intent opened) {
        // RESULT_CANCELED with no data, as pressing back returns.
        shadowOf(hub).receiveResult(opened, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void hubCountsMyInvitedAndPastEventsAndListsTheNearestIAttend() {
        EventsListActivity hub = hub();
        // Events 1, 3 and the past 4 make three of mine, and event 2 is the one invitation.
        assertEquals("3", text(hub, R.id.tvMyEventsCount));
        assertEquals("1", text(hub, R.id.tvInvitedEventsCount));
        List<String> near = texts(view(hub, R.id.rvNearEvents));
        assertTrue(near.containsAll(List.of("Корпоративный забег", "Встреча отдела")));
        assertFalse(near.contains("Обучение по охране труда"));
    }

    @Test
    public void myEventsSplitIntoFutureAndPastTabs() {
        EventsListActivity hub = hub();
        view(hub, R.id.vgMyEvents).performClick();
        EventsMyActivity my = open(awaitStarted());
        // Tab 0 of the pager holds future events and tab 1 past ones, and their fragments' views
        // are read directly.
        EventsAdapter tabs = (EventsAdapter) ((androidx.viewpager.widget.ViewPager) view(my, R.id.vpEvents)).getAdapter();
        List<String> future = texts(tabs.getItem(0).getView());
        assertTrue(future.containsAll(List.of("Корпоративный забег", "Встреча отдела")));
        assertFalse(future.contains("Новогодний вечер"));
        List<String> past = texts(tabs.getItem(1).getView());
        assertTrue(past.contains("Новогодний вечер"));
        assertFalse(past.contains("Корпоративный забег"));
    }

    @Test
    public void pastEventsListShowsThePastOnes() {
        EventsListActivity hub = hub();
        view(hub, R.id.vgPastEvents).performClick();
        EventsTypeActivity past = open(awaitStarted());
        await(() -> texts(past).contains("Новогодний вечер"));
        assertFalse(texts(past).contains("Корпоративный забег"));
    }

    @Test
    public void anEventsTimesShowOnTheTwentyFourHourClock() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow")); // the seed's times are Moscow ones
        try {
            EventsListActivity hub = hub();
            view(hub, R.id.vgPastEvents).performClick();
            EventsTypeActivity past = open(awaitStarted());
            // The past event's time range shows as 18:00 — 22:00 in 24-hour form. The default zone
            // is restored afterwards, so later tests keep their own.
            await(() -> texts(past).contains("27-12-2024, 18:00 — 22:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void goingToAnInvitationIsStoredAndMovesItFromInvitedToMyEvents() {
        EventsListActivity hub = hub();
        view(hub, R.id.vgInvitedEvents).performClick();
        Intent list = awaitStarted();
        EventsTypeActivity invited = open(list);
        await(() -> texts(invited).contains("Обучение по охране труда"));
        click(invited, "Обучение по охране труда");
        SingleEventActivity event = open(awaitStarted());
        // The invitation's details show one person going and one who may come.
        assertEquals("Конференц-зал", text(event, R.id.textViewPlace));
        assertEquals("1", text(event, R.id.textViewParticipantsCount));
        assertEquals("1", text(event, R.id.textViewPotentialParticipantsCount));
        // Choosing to go stores attend 0 for user 1 on event 2.
        view(event, R.id.rlSure).performClick();
        await(() -> answer(2, 1) == 0);
        back(hub, list);
        // Back in the hub, the invitation leaves the invited count, which falls from 1 to 0, and
        // joins mine, which grows from 3 to 4.
        await(() -> text(hub, R.id.tvInvitedEventsCount).equals("0"));
        assertEquals("4", text(hub, R.id.tvMyEventsCount));
    }

    @Test
    public void changingAnAnswerToNotGoingTakesTheEventOffMine() {
        EventsListActivity hub = hub();
        click(hub, "Корпоративный забег");
        Intent opened = awaitStarted();
        SingleEventActivity event = open(opened);
        view(event, R.id.rlNotGoing).performClick();
        // Not going is stored as attend 2, and the test waits until the not-going label turns
        // white.
        await(() -> answer(1, 1) == 2);
        await(() -> ((android.widget.TextView) view(event, R.id.tvNotGoing)).getCurrentTextColor() == android.graphics.Color.WHITE);
        back(hub, opened);
        // Mine drops from 3 to 2, and the event leaves the near list.
        await(() -> text(hub, R.id.tvMyEventsCount).equals("2"));
        assertFalse(texts(view(hub, R.id.rvNearEvents)).contains("Корпоративный забег"));
    }

    @Test
    public void participantsOfAnEventAreThoseGoingOrThoseWhoMayCome() {
        EventsListActivity hub = hub();
        click(hub, "Корпоративный забег");
        SingleEventActivity event = open(awaitStarted());
        view(event, R.id.relativeLayoutParticipants).performClick();
        ParticipantsActivity going = open(awaitStarted());
        // The going list shows the two attending people and not the invited one.
        await(() -> texts(going).containsAll(List.of("Иванов Иван", "Петрова Мария")));
        assertFalse(texts(going).contains("Сидоров Алексей"));
        // The event screen is still live, so its potential-participants block is clicked directly,
        // and that list shows the reverse.
        view(event, R.id.relativeLayoutPotential).performClick();
        ParticipantsActivity maybe = open(awaitStarted());
        await(() -> texts(maybe).contains("Сидоров Алексей"));
        assertFalse(texts(maybe).contains("Иванов Иван"));
    }
}
