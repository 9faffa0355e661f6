/*
 * Shows the email notification categories as a list and lets the user toggle them. onCreate sets
 * up the RecyclerView, the load and error views and the row delegate before it creates the
 * presenter and calls start, so loaded categories already have a delegate to render them. A tap
 * goes to the presenter, redraws that row and saves. The LoadState members switch the screen
 * between the list and the error text.
 */
package ru.brivavia.user.settings.notifications.email

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_notifications_block.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.internal.di.Injection

class EmailSettingsActivity : BaseActivity(), EmailSettingsPresenter.View, EmailSettingsDelegate.Callback, LoadState {

    /**
     * Must be assigned before showError runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var presenterEmail: EmailSettingsPresenter

    private lateinit var settingsBlockDelegate: EmailSettingsDelegate
    private val adapter = DelegationAdapter()

    /**
     * The list is the view that LoadState treats as the main content.
     */
    override val mainView: View
        get() = rvChats

    override fun reloadAction() {
        presenterEmail.retry()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notifications_block)

        setupRecyclerView()
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened EmailNotificationsActivity")

        settingsBlockDelegate = EmailSettingsDelegate(this, this)
        adapter.delegatesManager.addDelegate(settingsBlockDelegate)

        presenterEmail =
            EmailSettingsPresenter(
                this,
                Injection.provideGetEmailSettings(),
                Injection.provideSetEmailSettings(),
                Injection.uiScheduler
            )
        presenterEmail.start()

    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    private fun setupRecyclerView() {
        rvChats.layoutManager = LinearLayoutManager(this)
        rvChats.adapter = adapter

    }

    /**
     * addAll appends to whatever the adapter already holds.
     */
    override fun onCategoriesLoaded(categories: List<EmailCategory>) {
        adapter.addAll(categories)
        switchToMain()
    }

    /**
     * performAction runs before notifyItemChanged, so the row is rebound after the presenter has
     * acted on that position; saveSettings then sends the settings.
     */
    override fun onItemClick(adapterPosition: Int) {
        Amplitude.getInstance().logEvent("EmailNotificationsActivity: changing category state")
        presenterEmail.performAction(adapterPosition)
        adapter.notifyItemChanged(adapterPosition)
        presenterEmail.saveSettings()
    }
}
