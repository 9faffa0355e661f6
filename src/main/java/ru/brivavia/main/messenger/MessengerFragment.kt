package ru.brivavia.main.messenger

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.fragment_messenger.view.*
import org.jetbrains.anko.toast
import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.domain.users.User
import ru.brivavia.internal.di.Injection

class MessengerFragment : BaseFragment(), MessengerPresenter.View, LoadState {

    private val adapter = DelegationAdapter()

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    lateinit var presenter: MessengerPresenter

    override val mainView: View get() {
        return requireView().vgRoot
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_messenger, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate, so once per fragment instance rather than on every view recreation.
        Amplitude.getInstance().logEvent("Opened Messenger")
        // Created in onCreate before any view exists; it is started in onViewCreated and stopped
        // in onDestroy.
        presenter = MessengerPresenter(
            view = this,
            checkIsMessengerInstalled = Injection.provideIsMessengerInstalledCheck(requireContext()),
            getMessengerPackage = Injection.provideGetMessengerPackage(requireContext()),
            getUsersInstalledMessenger = Injection.provideGetUsersInstalledMessenger(),
            getSavedMessengerPushes = Injection.provideGetSavedMessengerPushes(requireContext()),
            observeUnreadMessengerNotificationsCount = Injection.provideObserveUnreadMessengerNotificationsCount(requireContext()),
            uiScheduler = Injection.uiScheduler
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The animator, load/error views and listeners are set up before presenter.start(), so any
        // view callback it makes finds them ready.
        initCrossFadeAnimator()
        addLoadAndErrorViews(requireContext())
        setListeners()
        presenter.start()
    }

    override fun setMessengerUsers(users: List<User>) {
        adapter.replaceAll(users)
    }

    /**
     * isWorksapp only selects which logo variant is shown.
     */
    override fun setPicture(isWorksapp: Boolean) {
        if (!isWorksapp) {
            requireView()?.imageView?.setImageResource(R.drawable.ic_messages_logo)
        } else {
            requireView()?.imageView?.setImageResource(R.drawable.ic_messages_logo__worksapp)
        }
    }

    override fun switchToMessengerIsInstalled(isWorksapp: Boolean) {
        // Each switchTo* state shows the subtitle again, because switchToHasMessages hides it.
        requireView()?.tvSubTitle?.isVisible = true
        if (!isWorksapp) {
            requireView()?.tvTitle?.text = getString(R.string.messenger_title_nobody_installed)
            requireView()?.tvSubTitle?.text = getString(R.string.messenger_sub_title_someone_installed)
        } else {
            requireView()?.tvTitle?.text = getString(R.string.messenger_title_nobody_installed__worksapp)
            requireView()?.tvSubTitle?.text = getString(R.string.messenger_sub_title_someone_installed)
        }
    }

    override fun switchToNobodyInstalled(isWorksapp: Boolean) {
        requireView()?.tvSubTitle?.isVisible = true
        if (!isWorksapp) {
            requireView()?.tvTitle?.text = getString(R.string.messenger_title_nobody_installed)
            requireView()?.tvSubTitle?.text = getString(R.string.messenger_sub_title_nobody_installed)
        } else {
            requireView()?.tvTitle?.text = getString(R.string.messenger_title_nobody_installed__worksapp)
            requireView()?.tvSubTitle?.text = getString(R.string.messenger_sub_title_nobody_installed__worksapp)
        }
    }

    override fun switchToSomeoneInstalled(isWorksapp: Boolean) {
        requireView()?.tvSubTitle?.isVisible = true
        if (!isWorksapp) {
            requireView()?.tvTitle?.text = getString(R.string.messenger_title_someone_installed)
            requireView()?.tvSubTitle?.text = getString(R.string.messenger_sub_title_someone_installed)
        } else {
            requireView()?.tvTitle?.text = getString(R.string.messenger_title_someone_installed__worksapp)
            requireView()?.tvSubTitle?.text = getString(R.string.messenger_sub_title_someone_installed)
        }
    }

    override fun switchToHasMessages(messagesCount: Int) {
        // messagesCount both picks the plural form and fills the number, e.g. 3 gives the "3 …"
        // form for that locale.
        requireView()?.tvTitle?.text = resources.getQuantityString(
            R.plurals.messenger_title_new_messages_from_many_users,
            messagesCount,
            messagesCount
        )
        requireView()?.tvSubTitle?.isGone = true
    }

    private fun setListeners() {
        requireView()?.btnInstallMessenger?.setOnClickListener(object : View.OnClickListener {
            // One flag per listener instance; it blocks repeat clicks until the delayed reset
            // runs.
            private var notClicked = true
            private val delayMs = DEFAULT_DELAY_MS

            // Ignores repeated clicks until delayMs has passed
            override fun onClick(view: View) {
                if (!notClicked) return
                notClicked = false
                Amplitude.getInstance().logEvent("Messenger: clicked on install")
                presenter.installMessenger()
                // The reset is posted on the button's own handler, so clicks count again only
                // after delayMs.
                view.postDelayed({ notClicked = true }, delayMs)
            }
        })
    }

    override fun installMessenger(packageName: String) {
        // A false result means the store page could not be opened; the user gets a toast instead.
        val opened = ContextUtils.openAppPageInGooglePlay(requireContext(), packageName)
        if (!opened) {
            requireActivity().toast(getString(R.string.messenger_google_play_not_installed))
        }
    }

    override fun onDestroy() {
        // Stopped before super.onDestroy(), matching the presenter's creation in onCreate.
        presenter.stop()
        super.onDestroy()
    }

    override fun showProgress(animate: Boolean) {
        switchToLoad(animate)
    }

    override fun hideProgress() {
        // Leaving the loading state always animates, whatever animate value showProgress used.
        switchToMain(true)
    }

    override fun showError(message: String) {
        tvErrorMessage.text = message
        switchToError(true)
    }

    override fun reloadAction() {
        // Progress is shown before refresh() so the loading state appears right after the error
        // retry.
        showProgress(true)
        presenter.refresh()
    }
}
