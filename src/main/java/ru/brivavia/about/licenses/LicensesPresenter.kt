/*
 * Supplies the licences screen with its list. On start, a list fixed in code is emitted as a
 * one-item Single, moved to the UI scheduler and handed to the view in a single call. Nothing is
 * read from disk or network. The only state is the subscription, which is kept in the parent's set
 * and disposed by stop.
 */
package ru.brivavia.about.licenses

import io.reactivex.Scheduler
import io.reactivex.Single
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.utils.rx.UiThread

class LicensesPresenter(
    private val view: View,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Each call adds a new subscription, so calling start twice without stop in between delivers
     * the list twice.
     */
    override fun start() {
        subscriptions += Single.just(LICENSES)
            .observeOn(uiScheduler)
            .subscribe(view::onLicensesLoaded)
    }

    /**
     * Implemented by the screen that shows the licences; its callback runs on the UI scheduler.
     */
    interface View {
        fun onLicensesLoaded(licenses: List<License>)
    }

    companion object {
        /**
         * The licence name shared by most entries; entries under other licences spell theirs out
         * in full.
         */
        private const val APACHE = "Apache License 2.0"

        /**
         * Passed to the view unchanged and in this order; each entry holds a title, a licence name
         * and a home page.
         */
        private val LICENSES = listOf(
            License("AndroidX", APACHE, "https://developer.android.com/jetpack/androidx"),
            License("Material Components for Android", APACHE, "https://github.com/material-components/material-components-android"),
            License("Kotlin", APACHE, "https://github.com/JetBrains/kotlin"),
            License("RxJava", APACHE, "https://github.com/ReactiveX/RxJava"),
            License("RxAndroid", APACHE, "https://github.com/ReactiveX/RxAndroid"),
            License("RxKotlin", APACHE, "https://github.com/ReactiveX/RxKotlin"),
            License("Retrofit", APACHE, "https://github.com/square/retrofit"),
            License("OkHttp", APACHE, "https://github.com/square/okhttp"),
            License("Okio", APACHE, "https://github.com/square/okio"),
            License("Gson", APACHE, "https://github.com/google/gson"),
            License("Dagger", APACHE, "https://github.com/google/dagger"),
            License("javax.inject", APACHE, "https://github.com/javax-inject/javax-inject"),
            License("Timber", APACHE, "https://github.com/JakeWharton/timber"),
            License("AdapterDelegates", APACHE, "https://github.com/sockeqwe/AdapterDelegates"),
            License("PermissionsDispatcher", APACHE, "https://github.com/permissions-dispatcher/PermissionsDispatcher"),
            License("Glide", "BSD, part MIT and Apache License 2.0", "https://github.com/bumptech/glide"),
            License("Fresco", "MIT License", "https://github.com/facebook/fresco"),
            License("ExoPlayer", APACHE, "https://github.com/google/ExoPlayer"),
            License("SignalR Java Client", APACHE, "https://github.com/dotnet/aspnetcore"),
            License("ThreeTen Backport", "BSD 3-Clause License", "https://www.threeten.org/threetenbp"),
            License("ZXing", APACHE, "https://github.com/zxing/zxing")
        )
    }
}
