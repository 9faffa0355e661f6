package ru.brivavia.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.amplitude.api.Amplitude
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.toast
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.users.User
import ru.brivavia.firebase.CloudMessagingPresenter
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.search.SearchActivity
import ru.brivavia.user.profile.UserProfileActivity

/**
 * The main screen: the five tabs of [MainPagerAdapter] with the unread counters, the signed-in
 * user in the toolbar and the search.
 */
class MainActivity : BaseActivity(), MessengerTabHolder {

    companion object {
        /**
         * The main screen starts a new task, so Back from it leaves the app rather than going
         * back to the login.
         */
        fun createIntent(context: Context): Intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        private val TAB_ICONS = intArrayOf(
            android.R.drawable.ic_menu_agenda,
            android.R.drawable.ic_menu_myplaces,
            android.R.drawable.sym_action_chat,
            android.R.drawable.ic_popup_reminder,
            android.R.drawable.ic_menu_more
        )
        private val TAB_TITLES = intArrayOf(
            R.string.main_tab_feed,
            R.string.main_tab_contacts,
            R.string.main_tab_messenger,
            R.string.main_tab_notifications,
            R.string.main_tab_more
        )
    }

    private val viewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val context = applicationContext
                return MainViewModel_Factory.newInstance(
                    Injection.provideGetUnreadNotificationsCount(context),
                    Injection.provideObserveUnreadNotificationsCount(context),
                    Injection.provideReadAllNotification(context),
                    Injection.provideFetchNotifications(context),
                    Injection.provideIsMessengerInstalledCheck(context),
                    Injection.provideGetSavedMessengerPushes(context),
                    Injection.provideGetMessengerPackage(context),
                    Injection.provideSaveMessengerPushes(context),
                    Injection.provideObserveUnreadMessengerNotificationsCount(context),
                    Injection.provideSaveLastChosenFeed(context),
                    Injection.provideGooglePlayController(context),
                    Injection.provideNetworkSettings(context),
                    Injection.provideGetUnreadMessages(),
                    Injection.provideLocalDataSource(context),
                    Injection.provideConnectionService(context),
                    Injection.provideGlobalBus(),
                    application
                ) as T
            }
        }).get(MainViewModel::class.java)
    }

    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        Amplitude.getInstance().logEvent("Opened Main")

        vpMain.adapter = MainPagerAdapter(this, Injection.provideNetworkSettings(this))
        TabLayoutMediator(tabMain, vpMain) { tab, position ->
            tab.setCustomView(R.layout.item_main_tab)
            tab.customView!!.findViewById<ImageView>(R.id.ivTabIcon).setImageResource(TAB_ICONS[position])
            tab.customView!!.findViewById<TextView>(R.id.tvTabTitle).setText(TAB_TITLES[position])
        }.attach()
        vpMain.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    MainPagerAdapter.NOTIFICATIONS_POS -> viewModel.onNotificationsTabSelected()
                    MainPagerAdapter.MESSENGER_POS -> viewModel.onMessengerTabSelected()
                }
            }
        })

        vgUser.setOnClickListener {
            user?.let {
                Amplitude.getInstance().logEvent("Main: clicked on my user")
                startActivity(UserProfileActivity.createIntent(this, it.id))
            }
        }

        with(viewModel) {
            myUser.observe(this@MainActivity) { setUserInfo(it) }
            notificationsCount.observe(this@MainActivity) { setCounter(MainPagerAdapter.NOTIFICATIONS_POS, it) }
            messengerCount.observe(this@MainActivity) { setCounter(MainPagerAdapter.MESSENGER_POS, it) }
            openMessenger.observe(this@MainActivity) { event ->
                event.getContentIfNotHandled()?.let {
                    if (!ContextUtils.openApp(this@MainActivity, it)) toast(R.string.messenger_chat_not_installed)
                }
            }
        }

        // The rating prompt keeps its own schedule; it is asked once per opening of the screen.
        // A push token that came before the sign-in is registered once a user is in.
        if (savedInstanceState == null) {
            runAction { viewModel.googlePlayController.showPopupIfNeeded(this) }
            CloudMessagingPresenter(
                Injection.provideCheckUserLoggedIn(this),
                Injection.provideRegisterDeviceForPushNotification(this),
                Injection.provideIsDeviceRegisteredForPushNotification(this),
                Injection.provideSetDeviceRegisteredStatusForPushNotification(this)
            ).registerDeviceIfNeed()
        }
    }

    fun setUserInfo(user: User) {
        this.user = user
        tvUserName.text = user.fullName
        ImageLoader.loadAsCircular(ivUserAvatar, user.avatar?.thumbX2, R.drawable.bg_members_placeholder)
    }

    private fun setCounter(position: Int, count: Int) {
        val tvCounter = tabMain.getTabAt(position)?.customView?.findViewById<TextView>(R.id.tvTabCounter) ?: return
        tvCounter.isVisible = count > 0
        tvCounter.text = count.toString()
    }

    override fun gotoMessengerTab(smoothScroll: Boolean) {
        vpMain.setCurrentItem(MainPagerAdapter.MESSENGER_POS, smoothScroll)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            Amplitude.getInstance().logEvent("Main: clicked on search")
            startActivity(SearchActivity.createIntent(this))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
