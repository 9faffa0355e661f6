/*
 * Shows the user's notifications in a swipe-to-refresh list and leaves loading, refreshing and
 * opening them to NotificationsPresenter, which calls back through the View methods below. The
 * presenter is built in onCreate, but it is only started in onViewCreated, after the adapter is
 * attached. That way its onLoaded results have a list to fill. The switch methods cross-fade
 * between load, main, error and empty states. onRead turns a notification's type into the matching
 * screen. The presenter is stopped in onDestroy.
 */
package ru.brivavia.main.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.fragment_notifications.view.*

import org.jetbrains.anko.toast

import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.data.notifications.NotificationType
import ru.brivavia.domain.notifications.Notification
import ru.brivavia.group.GroupActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.MessengerTabHolder
import ru.brivavia.publications.publication.PublicationActivity
import ru.brivavia.user.profile.UserProfileActivity
import ru.brivavia.user.settings.notifications.NotificationSettingsActivity

import timber.log.Timber

class NotificationsFragment : BaseFragment(), LoadState, NotificationsPresenter.View {
	override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
	/**
	 * Calls requireView, so it is only valid between onViewCreated and the view's destruction.
	 */
	override val mainView: View get() = requireView().srlRefresh

	override lateinit var tvErrorMessage: TextView

	private val adapter = DelegationAdapter()
	private lateinit var presenter: NotificationsPresenter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Amplitude.getInstance().logEvent("Opened Notifications")
		// Created here rather than with the view so the presenter exists before start() and
		// refresh listeners can reach it.
		presenter = NotificationsPresenter(
			this,
			Injection.provideLoadNotifications(requireContext()),
			Injection.provideFetchNotifications(requireContext()),
			Injection.provideObserveUnreadNotificationsCount(requireContext()),
			Injection.provideIsMessengerInstalledCheck(requireContext()),
			Injection.provideGetMessengerPackage(requireContext()),
			Injection.uiScheduler,
			Injection.provideNotificationManager(requireActivity())
		)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
		= inflater.inflate(R.layout.fragment_notifications, container, false)

	override fun prefetch(urls: List<String?>) {
		ImageLoader.prefetch(requireContext(), urls)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The animator is set up before addLoadAndErrorViews, and tvErrorMessage is assumed to be
		// set up during that step, so showError depends on this order.
		initCrossFadeAnimator()
		addLoadAndErrorViews(requireContext())
		setHasOptionsMenu(true)

		with(requireView()) {
			srlRefresh?.setColorSchemeResources(R.color.accent)
			srlRefresh?.setOnRefreshListener {
				presenter.refresh()
			}

			rvNotifications.layoutManager = LinearLayoutManager(this@NotificationsFragment.context)
			// The callback receives an adapter position. A position outside the list, or an item
			// that is not a Notification, throws inside the try and is only logged, so the tap
			// does nothing.
			adapter.delegatesManager.addDelegate(NotificationDelegate(requireContext()) {
				try {
					val notification = adapter.items[it] as Notification
					presenter.open(notification)
				} catch (e: Exception) {
					Timber.e(e)
				}
			})
			rvNotifications.adapter = adapter
		}

		// Started last so that any immediate result lands in an adapter already attached to the
		// RecyclerView.
		presenter.start()
	}

	override fun switchToMain(animate: Boolean) {
		// Each switch override calls LoadState's implementation explicitly instead of another
		// supertype's.
		super<LoadState>.switchToMain(animate)
	}

	override fun switchToEmpty(animate: Boolean) {
		super<LoadState>.switchToEmpty(animate)
	}

	override fun switchToLoad(animate: Boolean) {
		super<LoadState>.switchToLoad(animate)
	}

	override fun switchToError(animate: Boolean) {
		super<LoadState>.switchToError(animate)
	}

	override fun switchToSearch(animate: Boolean) {
		super<LoadState>.switchToSearch(animate)
	}

	override fun switchTo(tag: String, animate: Boolean) {
		super<LoadState>.switchTo(tag, animate)
	}

	override fun initCrossFadeAnimator() {
		super<LoadState>.initCrossFadeAnimator()
	}

	override fun showProgress() {
		switchToLoad(true)
	}

	/**
	 * Besides showing the list, it clears the swipe spinner so a pull-to-refresh does not keep
	 * spinning after the load ends.
	 */
	override fun hideProgress() {
		switchToMain(true)
		requireView().srlRefresh?.isRefreshing = false
	}

	override fun showError(message: String?) {
		tvErrorMessage.text = message
		switchToError(true)
	}

	override fun reloadAction() {
		// The load state is shown first, because refresh() itself shows no progress when triggered
		// from the error screen.
		showProgress()
		presenter.refresh()
	}

	override fun onLoaded(notifications: List<Notification>) {
		// Replaces the whole list rather than merging, so every load or refresh redraws from the
		// presenter's full result.
		adapter.replaceAll(notifications)
	}

	override fun onRead(notification: Notification) {
		// For group, follower and message types, a null gotoId means nothing opens. For
		// EXTERNAL_URL, a null url means nothing opens. Unrecognised types are ignored. The log
		// line runs in every case.
		when (NotificationType.fromString(notification.type)) {
			NotificationType.ADDED_TO_GROUP, NotificationType.INVITED_TO_GROUP -> {
				notification.gotoId?.let { startActivity(GroupActivity.createIntent(requireContext(), it)) }
			}
			NotificationType.NEW_FOLLOWER -> {
				notification.gotoId?.let {
					startActivity(UserProfileActivity.createIntent(
						requireContext(),
						it
					))
				}
			}
			NotificationType.GOTO_MESSAGE -> {
				notification.gotoId?.let {
					startActivity(PublicationActivity.createIntent(requireContext(), it))
				}
			}
			NotificationType.GOTO_PRIVATEMESSAGE -> {
				// The choice between opening the external messenger and switching tabs is left to
				// the presenter.
				presenter.onPrivateMessageClick()
			}
			NotificationType.EXTERNAL_URL -> {
				notification.url?.let {
					val result = ContextUtils.showBrowserLink(requireContext(), it)
					// A false result from showBrowserLink shows a dialog saying no browser is
					// available.
					if (!result) {
						AlertDialog.Builder(requireContext())
							.setMessage(R.string.notifications_browser_not_exist)
							.setPositiveButton(android.R.string.ok, null)
							.create().show()
					}
				}
			}
			else -> {
			}
		}
		Timber.i("Read notifications")
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.menu_notifications, menu)
		super.onCreateOptionsMenu(menu, inflater)
	}

	fun openSettings() {
		startActivity(NotificationSettingsActivity.createIntent(requireActivity()))
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.action_settings -> {
				openSettings()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun openMessenger(packageName: String) {
		Timber.i("Opening messenger")

		val result = ContextUtils.openApp(requireContext(), packageName)
		// A false result from openApp shows a toast saying the messenger is not installed.
		if (!result) {
			requireActivity().toast(getString(R.string.messenger_chat_not_installed))
		}
	}

	/**
	 * The hosting activity must implement MessengerTabHolder. Otherwise the cast throws.
	 */
	override fun gotoMessengerTab() {
		(activity as MessengerTabHolder).gotoMessengerTab(true)
	}

	override fun onDestroy() {
		Timber.i("Calling onDestroyed")
		// Stopped before super.onDestroy so the presenter does not call the view after the
		// fragment is gone.
		presenter.stop()
		super.onDestroy()
	}
}
