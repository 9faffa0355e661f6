/*
 * Fetches content for WikiActivity through one of two use cases and reports back through the View
 * interface. start picks the source by wikiId. Results are observed on the UI scheduler, and each
 * subscription is added to the inherited subscriptions. Any error is logged with Timber, and its
 * message is passed to showError.
 */
package ru.brivavia.group.docs.wiki

import io.reactivex.Scheduler
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.currency.GetCurrencyInstruction
import ru.brivavia.domain.files.GetWiki
import ru.brivavia.domain.files.Wiki
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class WikiPresenter(
    val view: View,
    private val getWiki: GetWiki,
    private val getInstruction: GetCurrencyInstruction,
    @UiThread private val uiScheduler: Scheduler,
    private val wikiId: Long
) : SubscriptionsPresenter() {

    interface View {
        fun loadWebPage(wiki: Wiki)
        fun showLoading()
        fun loadBody(body: String)
        fun showError(message: String?)
    }

    override fun start() {
        // For example, an activity created by createIntentForCurrencyInstruction has wikiId 0 and
        // goes to loadInstruction.
        if (wikiId == 0L) {
            loadInstruction()
        } else {
            loadWiki()
        }
    }

    /**
     * This does not call showLoading itself; its callers switch to the loading state before
     * calling it.
     */
    internal fun loadWiki() = subscriptions.plusAssign(
        getWiki.execute(GetWiki.Params(wikiId))
            .observeOn(uiScheduler)
            .subscribe(
                { view.loadWebPage(it) },
                ::processError
            )
    )

    /**
     * Passes null as the use-case parameter; only the text of the result is shown, through
     * loadBody.
     */
    fun loadInstruction() {
        view.showLoading()
        subscriptions.plusAssign(
            getInstruction.execute(null)
                .observeOn(uiScheduler)
                .subscribe({ view.loadBody(it.text) }, ::processError)
        )
    }

    private fun processError(e: Throwable) {
        Timber.e(e)
        view.showError(e.message)
    }
}
