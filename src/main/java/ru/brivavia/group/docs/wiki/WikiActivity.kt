/*
 * Shows an HTML page in a WebView, either a wiki article or the currency instruction, picking the
 * content by whether a wiki id was passed in the intent. onCreate sets up the load and error
 * views, the WebView client and the presenter, shows the loading state, then starts the presenter.
 * The presenter answers through loadWebPage, loadBody or showError. HTML is Base64-encoded before
 * being handed to the WebView. Links that pass checkIfDomainUrl open in DeeplinksActivity instead
 * of inside the WebView, and the presenter is stopped in onDestroy.
 */
package ru.brivavia.group.docs.wiki

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.amplitude.api.Amplitude

import ru.brivavia.app.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.deeplinks.DeeplinksActivity
import ru.brivavia.domain.files.Wiki
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.checkIfDomainUrl

class WikiActivity : BaseActivity(), LoadState, WikiPresenter.View {

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override val mainView: View
        get() = findViewById<WebView>(R.id.webView)

    private lateinit var presenter: WikiPresenter

    companion object {

        private const val EXTRA_WIKI_ID = "ru.cherkizovo.extra.EXTRA_WIKI_ID"
        private const val EXTRA_WIKI_TITLE = "ru.cherkizovo.extra.EXTRA_WIKI_TITLE"

        /**
         * Builds the intent for a wiki article; the presence of the title extra is what later
         * makes onCreate label the screen as a wiki.
         */
        fun createIntent(context: Context, wikiId: Long, title: String): Intent {
            return Intent(context, WikiActivity::class.java).apply {
                putExtra(EXTRA_WIKI_ID, wikiId)
                putExtra(EXTRA_WIKI_TITLE, title)
            }
        }

        /**
         * Carries no extras, so onCreate reads the wiki id as 0 and the presenter loads the
         * currency instruction.
         */
        fun createIntentForCurrencyInstruction(context: Context): Intent {
            return Intent(context, WikiActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ru.cherkizovo.R.layout.activity_wiki)

        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        findViewById<WebView>(R.id.webView).webViewClient = WebViewWiki()
        // JavaScript is enabled so scripts embedded in the loaded HTML can run.
        findViewById<WebView>(R.id.webView).settings?.javaScriptEnabled = true

        // A missing id yields 0L, which WikiPresenter.start takes as the request for the currency
        // instruction.
        val wikiId = intent.getLongExtra(EXTRA_WIKI_ID, 0L)
        // The title and analytics event depend only on the title extra, while the content choice
        // depends on the id being 0.
        if (intent.hasExtra(EXTRA_WIKI_TITLE)) {
            supportActionBar?.title = intent.getStringExtra(EXTRA_WIKI_TITLE)
            Amplitude.getInstance().logEvent("Opened Wiki")
        } else {
            supportActionBar?.title = "Инструкция"
            Amplitude.getInstance().logEvent("Opened CurrencyInstruction")
        }

        presenter = WikiPresenter(
            view = this,
            getWiki = Injection.provideGetWiki(),
            getInstruction = Injection.provideGetCurrencyInstruction(this),
            uiScheduler = Injection.uiScheduler,
            wikiId = wikiId
        )

        // The loading state is shown before start so the empty WebView is not visible until
        // content or an error arrives.
        switchToLoad(true)
        presenter.start()
    }

    override fun loadBody(body: String) {
        switchToMain(true)
        // The HTML is passed to loadData Base64-encoded with the "base64" encoding so its
        // characters reach the WebView unchanged.
        val base64 = Base64.encodeToString(
            body.toByteArray(Charsets.UTF_8),
            Base64.NO_PADDING
        )
        findViewById<WebView>(R.id.webView).loadData(base64, "text/html", "base64")
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun loadWebPage(wiki: Wiki) {
        switchToMain()
        val base64 = Base64.encodeToString(
            wiki.bodyHtml!!.toByteArray(Charsets.UTF_8),
            Base64.NO_PADDING
        )
        findViewById<WebView>(R.id.webView).loadData(base64, "text/html", "base64")
    }

    /**
     * Shows the loading state again and asks the presenter to fetch the wiki again.
     */
    override fun reloadAction() {
        switchToLoad()
        presenter.loadWiki()
    }

    /**
     * The message can be null when the failing Throwable has none.
     */
    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    inner class WebViewWiki : WebViewClient() {

        /**
         * Returning true stops the WebView from loading the URL itself; all other URLs, and null
         * requests, get the default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

            val url = request?.url?.toString()

            if (url != null && checkIfDomainUrl(url)) {
                openDeeplink(request!!.url)
                return true
            }

            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    // Hands the link over to DeeplinksActivity
    fun openDeeplink(uri: Uri) {
        startActivity(DeeplinksActivity.createIntent(this, uri))
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

}
