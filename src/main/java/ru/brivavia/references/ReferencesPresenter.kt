/*
 * Drives a references screen in one of two modes fixed at construction: a full list of categories
 * loaded in one request, or custom pages fetched one page at a time until an empty page comes
 * back. Each load or open request is an RxJava chain whose disposable is added to subscriptions.
 * Results are passed to the View callbacks, and failures go to showError as the throwable message.
 * Opening a resource first fetches the offline user, then picks a web view or wiki screen by
 * document type. page and isNoMoreData hold the paging state, and reload resets them before
 * calling start again.
 */
package ru.brivavia.references

import android.net.Uri

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.files.Category
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.files.GetReferences
import ru.brivavia.domain.files.LoadCustomPages
import ru.brivavia.domain.files.Resource
import ru.brivavia.internal.di.Injection

import timber.log.Timber

class ReferencesPresenter(
        private val view: View,
        val isForCustomPages: Boolean,
        private val getReferences: GetReferences,
        private val networkSettings: NetworkSettings,
        private val getMyOfflineUser: GetMyOfflineUser,
        private val loadCustomPages: LoadCustomPages
) : SubscriptionsPresenter() {

    /**
     * Next custom page to request, starting at 1; it is advanced only after a non-empty page
     * arrives, so a failed request asks for the same page again on the next call.
     */
    var page = 1
    /**
     * Set when an empty custom page arrives; after that loadCustomPages makes no request and gives
     * the view an empty list until reload clears the flag.
     */
    var isNoMoreData: Boolean = false

    override fun start() {
        // Exactly one branch runs because the two conditions are complementary, and the mode
        // cannot change because isForCustomPages is a val.
        when {
            isForCustomPages -> loadCustomPages()
            !isForCustomPages -> loadReferences()
        }
    }

    /**
     * Reloads all categories and opens the first resource whose url ends with "/" plus id, so id
     * 42 matches ".../docs/42" but not ".../docs/142"; when nothing matches, the category list is
     * shown instead.
     */
    fun openCertainReference(id: Long) {
        subscriptions.plusAssign(
                getReferences.execute(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ categories ->
                            var found = false
                            // The found check sits at the top of the inner loop, so after a match
                            // the labeled break fires at the next resource visited, and
                            // openResource is called at most once.
                            loop@ for (category in categories) {
                                Timber.i("Category ${category.title}")
                                for (resource in category.resources) {
                                    if (found) break@loop
                                    Timber.i("Resource id: ${resource.id}, id: $id")
                                    // url is nullable, and the safe call compared with true treats
                                    // a null url as no match.
                                    if (resource.url?.endsWith("/" + id) == true) {
                                        found = true
                                        openResource(resource)
                                    }
                                }
                            }

                            if (!found) {
                                // Fallback when no resource matched: onReferencesLoaded runs on
                                // Injection.uiScheduler through a Completable subscribed with no
                                // callbacks.
                                Completable
                                        .fromCallable {
                                            view.onReferencesLoaded(categories)
                                        }
                                        .subscribeOn(Injection.uiScheduler)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe()
                            }
                        }, { throwable ->
                            view.showError(throwable.message)
                        })
        )
    }

    /**
     * Resets paging so custom pages restart from page 1; loadReferences reads neither field.
     */
    fun reload() {
        page = 1
        isNoMoreData = false
        start()
    }

    /**
     * Shows the loading state, then passes the whole category list from getReferences to the view
     * with no paging.
     */
    fun loadReferences() {
        view.showLoading()
        subscriptions.plusAssign(
                getReferences.execute(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ categories ->
                            view.onReferencesLoaded(categories)
                        }, { throwable ->
                            view.showError(throwable.message)
                        })
        )
    }

    /**
     * Requests the current page on the io scheduler. For example, page 1 with 10 items moves page
     * to 2, while an empty page 3 sets isNoMoreData and leaves page at 3. In both cases the batch
     * is passed to onResourcesLoaded.
     */
    private fun loadCustomPages() {
        view.showLoading()
        // Once the data is used up, showLoading is still called and then answered at once with an
        // empty list, so each call still gets a reply but makes no request.
        if (isNoMoreData) {
            view.onResourcesLoaded(ArrayList())
        } else {
            subscriptions.plusAssign(
                    loadCustomPages.execute(LoadCustomPages.Params(page))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ resources ->
                                when {
                                    resources.isEmpty() -> isNoMoreData = true
                                    else -> page++
                                }
                                view.onResourcesLoaded(resources)
                            }, { throwable ->
                                view.showError(throwable.message)
                            })
            )
        }
    }

    /**
     * Web views need the offline user's id, so the user is fetched first and the document type is
     * matched inside that callback; any type other than URL, CUSTOM_FORM or WIKI does nothing.
     */
    fun openResource(resource: Resource) {
        Timber.d("Log: openResource " + resource.type + " - " + resource.url)
        subscriptions.plusAssign(
                getMyOfflineUser.execute(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ user ->
                            when (resource.type) {
                                // URL resources open as given; a null url makes the !! throw
                                // NullPointerException inside the subscriber.
                                DocumentType.URL -> view.goToWebView(
                                        title = resource.title,
                                        url = resource.url!!,
                                        clientSecret = resource.clientSecret,
                                        code = resource.code,
                                        grantType = resource.grantType,
                                        currentUserId = user.id
                                )
                                // For CUSTOM_FORM the url is a path, made absolute against the
                                // server by constructWebFormUrl.
                                DocumentType.CUSTOM_FORM -> view.goToWebView(
                                        title = resource.title,
                                        url = constructWebFormUrl(resource.url!!),
                                        grantType = resource.grantType,
                                        clientSecret = resource.clientSecret,
                                        code = resource.code,
                                        currentUserId = user.id
                                )

                                // Wiki resources need a non-null resourceId and title, or the !!
                                // throws.
                                DocumentType.WIKI -> view.goToWiki(
                                        resource.resourceId!!,
                                        resource.title!!
                                )
                                else -> {}
                            }
                        }, { throwable ->
                            view.showError(throwable.message)
                        })
        )
    }

    private fun constructWebFormUrl(url: String): String {
        val scheme = Uri.parse(networkSettings.baseUrl).scheme
        val host = Uri.parse(networkSettings.baseUrl).host
        return "$scheme://$host/$url"
    }

    /**
     * onReferencesLoaded serves references mode and onResourcesLoaded custom-pages mode; showError
     * may receive a null message.
     */
    interface View {
        fun onReferencesLoaded(references: List<Category>)
        fun onResourcesLoaded(resources: List<Resource>)
        fun showLoading()
        fun showError(message: String?)
        fun goToWebView(
                title: String?,
                url: String,
                grantType: String?,
                clientSecret: String?,
                code: String?,
                currentUserId: Long
        )

        fun goToWiki(wikiId: Long, title: String)
    }
}
