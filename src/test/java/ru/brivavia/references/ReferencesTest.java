/*
 * Checks the reference pages against the test store. The catalogue and the custom pages list each
 * open a WebViewActivity whose web view loads the server's page-by-alias endpoint and sends the
 * signed-in user's token as an OAuth Authorization header. Data URLs fed to the web view's
 * download listener must each lead to a notification. A form intent built from an id must open a
 * page under a fixed host.
 */
package ru.brivavia.references;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import ru.brivavia.MiscTest;
import ru.brivavia.internal.di.Injection;
import ru.cherkizovo.R;

public class ReferencesTest extends MiscTest {

    @Test
    public void theCatalogueOpensAResourceAsTheServersPageWithMyToken() {
        signIn(1);
        ReferencesActivity refs = Robolectric.buildActivity(ReferencesActivity.class, ReferencesActivity.Companion.createIntent(app)).setup().get();
        assertShows(refs, "Справочники");
        tap(refs, "Правила внутреннего распорядка");

        // Tapping an entry starts WebViewActivity, and the tapped title must become the page's
        // title.
        WebViewActivity page = awaitOpened(WebViewActivity.class);
        assertShows(page, "Правила внутреннего распорядка");
        ShadowWebView web = shadowOf((WebView) view(page, R.id.webView));
        // The page is fetched through the API: its alias, rules, is the query parameter of
        // /api/v3/pages/by_alias under the store's base URL.
        assertEquals(store.baseUrl() + "/api/v3/pages/by_alias?alias=rules", web.getLastLoadedUrl());
        // The header value is the word OAuth, a space, then the token that the app's network
        // settings hold after signIn.
        assertEquals("OAuth " + Injection.INSTANCE.provideNetworkSettings(app).getAuthToken(),
                web.getLastAdditionalHttpHeaders().get("Authorization"));

        // A link of the page to another page stays in the web view; a base64 PDF is saved and offered in a notification.
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) view(page, R.id.webView), store.baseUrl() + "/Pages/menu");
        // The site path /Pages/menu handed to the client is reloaded as the alias endpoint with
        // alias=menu, the same rewrite the catalogue entry got.
        assertEquals(store.baseUrl() + "/api/v3/pages/by_alias?alias=menu", web.getLastLoadedUrl());
        web.getDownloadListener().onDownloadStart("data:application/pdf;base64,JVBERi0xLjQK", "", "", "application/pdf", 9);
        // Only the first notification is read, so the download must post its notification before
        // any other in this test.
        Notification saved = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Загрузка файла", saved.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPageWithoutTitleSavesAPlainTextDownload() {
        signIn(1);
        // Built straight from the intent factory with a page address and most arguments null; the
        // download must still work.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.Companion.createIntent(
                app, null, store.baseUrl() + "/Pages/menu", null, null, null, 1L)).setup().get();
        shadowOf((WebView) view(page, R.id.webView)).getDownloadListener().onDownloadStart("data:text/plain,%D0%BC%D0%B5%D0%BD%D1%8E", "", "", "text/plain", 12);
        // Exactly one notification shows the percent-encoded text download was saved once.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void customPagesAreListedAndAFormOpensAtTheServersHost() {
        signIn(1);
        // The custom pages intent lists pages in the same screen class used for the catalogue.
        ReferencesActivity pages = Robolectric.buildActivity(ReferencesActivity.class,
                ReferencesActivity.Companion.createCustomPagesIntent(app)).setup().get();
        tap(pages, "Меню столовой");
        WebViewActivity menu = awaitOpened(WebViewActivity.class);
        assertEquals(store.baseUrl() + "/api/v3/pages/by_alias?alias=menu",
                shadowOf((WebView) view(menu, R.id.webView)).getLastLoadedUrl());

        // A form link (deeplink CustomForm/12) opens its resource; its address keeps the server's host only.
        Robolectric.buildActivity(ReferencesActivity.class, ReferencesActivity.Companion.createFormIntent(app, 12L)).setup();
        WebViewActivity form = awaitOpened(WebViewActivity.class);
        // Only the prefix is compared, because this test does not fix the query after the question
        // mark.
        assertTrue(shadowOf((WebView) view(form, R.id.webView)).getLastLoadedUrl().startsWith("https://localhost/CustomForm/12?"));
    }
}
