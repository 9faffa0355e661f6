/*
 * Follows user 1 through the colleagues tab: the followed colleagues listed before the others, a
 * follow and an unfollow checked against the stored "following" ids, and a search whose single
 * result opens that colleague's profile.
 */
package ru.brivavia.main.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.appcompat.widget.SearchView;
import org.junit.Test;
import ru.brivavia.main.MainActivity;
import ru.brivavia.main.MainPagerAdapter;
import ru.brivavia.main.MainScreenTest;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.cherkizovo.R;

public class ContactsFragmentTest extends MainScreenTest {

    @Test
    public void listsFollowedThenOtherColleaguesFollowsUnfollowsAndSearches() {
        MainActivity main = openMain(1);
        View tab = tab(main, MainPagerAdapter.CONTACTS_POS);
        View list = tab.findViewById(R.id.rvContacts);
        // The last row of the other colleagues showing means the whole list has loaded.
        await(() -> texts(list).contains("Смирнов Павел"));
        assertEquals("[Вы читаете, Петрова Мария, Отписаться, Сидоров Алексей, Отписаться, Другие коллеги, "
                + "Кузнецова Анна, Подписаться, Смирнов Павел, Подписаться, Волкова Елена, Подписаться]", texts(list).toString());

        item(list, "Кузнецова Анна").findViewById(R.id.tvFollow).performClick();
        // Following adds the colleague's id to user 1's stored list, which ends as [2,3,4].
        await(() -> store.find("users", 1).get("following").toString().equals("[2,3,4]"));
        assertTrue(texts(item(list, "Кузнецова Анна")).contains("Отписаться"));

        item(list, "Петрова Мария").findViewById(R.id.tvFollow).performClick();
        // Unfollowing takes the row out of the list altogether, and the stored list drops id 2.
        await(() -> withText(list, "Петрова Мария") == null);
        assertEquals("[3,4]", store.find("users", 1).get("following").toString());

        ((SearchView) tab.findViewById(R.id.svContacts)).setQuery("смирн", false);
        View found = tab.findViewById(R.id.rvSearchContacts);
        // Search results show in their own list, which becomes visible with the query; the wait
        // needs exactly one result.
        await(() -> found.getVisibility() == View.VISIBLE && texts(found).equals(java.util.List.of("Смирнов Павел")));
        item(found, "Смирнов Павел").performClick();
        // assertOpened compares the component and each expected extra, here for the profile of
        // user 5.
        assertOpened(UserProfileActivity.Companion.createIntent(main, 5));
    }
}
