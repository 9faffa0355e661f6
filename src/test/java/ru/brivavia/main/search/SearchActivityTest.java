/*
 * Opens search from the main screen's menu and types queries, checking that each lands on the
 * expected result tab with the expected row, then that a tag row opens the posts with that tag.
 * find() waits for the selected tab and its text together; page() reaches a tab's fragment view
 * through the pager's adapter.
 */
package ru.brivavia.main.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import ru.brivavia.main.MainActivity;
import ru.brivavia.main.MainScreenTest;
import ru.brivavia.publications.by_label.PublicationsListByLabelActivity;
import ru.cherkizovo.R;

public class SearchActivityTest extends MainScreenTest {

    @Test
    public void findsPostsPeopleGroupsTagsWikiPagesAndFiles() {
        MainActivity main = openMain(1);
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The started intent is built into a live SearchActivity so the test can type into it.
        SearchActivity search = open(awaitStarted());

        find(search, "Петров", SearchAdapter.PEOPLE, "Петрова Мария");
        find(search, "клуб", SearchAdapter.GROUP, "Клуб бегунов");
        // The file result comes from the previous query with no wait: it must already be on the
        // FILE page once the group result showed.
        assertEquals(true, texts(page(search, SearchAdapter.FILE)).contains("Правила клуба.txt"));
        find(search, "бегать", SearchAdapter.WIKI, "Как начать бегать");
        find(search, "спорт", SearchAdapter.USER_ITEM, "Новое расписание спортзала");
        View tags = page(search, SearchAdapter.TAG);
        await(() -> texts(tags).contains("Спорт"));
        item(tags.findViewById(R.id.rvResults), "Спорт").performClick();
        assertStarted(PublicationsListByLabelActivity.class);
    }

    /** Types the query and waits for the text on the tab the results select. */
    private static void find(SearchActivity search, String query, int tab, String text) {
        ((EditText) view(search, R.id.etSearch)).setText(query);
        // Both must hold at once: the results have selected this tab, and its page shows the text.
        await(() -> ((TabLayout) view(search, R.id.tabSearch)).getSelectedTabPosition() == tab
                && texts(page(search, tab)).contains(text));
    }

    private static View page(SearchActivity search, int position) {
        // requireView() throws while that page's fragment has no view.
        return ((SearchAdapter) ((ViewPager) view(search, R.id.vpSearch)).getAdapter()).getItem(position).requireView();
    }
}
