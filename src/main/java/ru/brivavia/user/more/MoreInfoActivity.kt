/*
 * Shows a user's extended profile (location, job, hobbies, contacts, social accounts, birthday,
 * follower and group counters, received badges) and opens related screens from it. onCreate wires
 * click listeners, the load/error/main cross-fade and a horizontal badge list, then builds a
 * MoreInfoPresenter for the user id from the intent and starts it. The presenter drives the screen
 * through the View callbacks: showLoading, showError and setUserInfo switch between the three
 * states, and setUserInfo fills or hides every row. Click handlers read presenter.userId and
 * presenter.user to build navigation, mail and dial intents.
 */
package ru.brivavia.user.more

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_user_more_info.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.ViewCompatUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.AccountType
import ru.brivavia.domain.users.BigUser
import ru.brivavia.domain.users.User
import ru.brivavia.group.list.GroupsListActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.list.UserListActivity
import ru.brivavia.user.resume.ResumeActivity
import ru.brivavia.user.reward.RewardInfoActivity

import timber.log.Timber

/**
 * Экран дополнительной информации пользователя
 */
class MoreInfoActivity : BaseActivity(), LoadState, MoreInfoPresenter.View {
    companion object {
        /**
         * Key under which createIntent stores the user id; onCreate reads it back with -1L as the
         * fallback when it is absent.
         */
        const val EXTRA_USER_ID = "EXTRA_USER_ID"

        /**
         * Builds the launch intent for this screen, carrying the id of the user whose profile the
         * presenter will load.
         */
        fun createIntent(context: Context, userId: Long): Intent {
            return Intent(context, MoreInfoActivity::class.java).apply {
                putExtra(EXTRA_USER_ID, userId)
            }
        }
    }

    /**
     * Root layout that the LoadState cross-fade treats as the main content view.
     */
    override val mainView: View get() = vgRoot
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    /**
     * Created in onCreate only after all views and listeners are set up, so its first callbacks
     * find them ready; listeners touch it only on click, after onCreate has finished.
     */
    internal lateinit var presenter: MoreInfoPresenter
    private val adapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_more_info)
        setListeners()
        initCrossFadeAnimator()
        initRecyclerView()
        // Called before presenter.start so that showLoading and showError have the load and error
        // views to switch to.
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened MoreInfo")


        // A missing EXTRA_USER_ID yields -1L as the user id passed to the presenter.
        presenter = MoreInfoPresenter(
            this,
            intent.getLongExtra(EXTRA_USER_ID, -1L),
            Injection.provideGetBigUser(),
            Injection.provideAuthDataSource(this),
            Injection.uiScheduler
        )
        presenter.start()
    }

    /**
     * Hides the Instagram, Facebook, Slack, Twitter and LinkedIn rows; setUserInfo never sets
     * these rows back to VISIBLE, so they stay hidden after it runs.
     */
    override fun hideCherkizovoFields() {
        vgInstagram.visibility = View.GONE
        vgFacebook.visibility = View.GONE
        vgSlack.visibility = View.GONE
        vgTwitter.visibility = View.GONE
        vgLinkedin.visibility = View.GONE
    }

    private fun initRecyclerView() {
        // The click callback gets the adapter position and casts that item to User.Badge; this
        // holds because only received badges are ever added to the adapter. The badge id opens
        // RewardInfoActivity.
        adapter.delegatesManager.addDelegate(UserRewardsDelegate(this) { pos ->
            startActivity(RewardInfoActivity.createIntent(this, (adapter.getItem(pos) as User.Badge).id))
        })
        // Badges scroll horizontally in a single row, not reversed.
        rvAwards.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvAwards.adapter = adapter
    }

    /**
     * Switches to the error state first, then fills the message; a null message leaves the text
     * view empty.
     */
    override fun showError(message: String?) {
        switchToError(true)
        tvErrorMessage.text = message
    }

    /**
     * Fills every profile row from the loaded user. Each optional text field follows one rule: a
     * null or blank value hides the row, otherwise the row is shown with the value, so a later
     * call re-shows rows that now have data.
     */
    override fun setUserInfo(user: BigUser) {
        switchToMain(true)

        // Location
        if (user.region.isNullOrBlank()) {
            llCity.visibility = View.GONE
        } else {
            llCity.visibility = View.VISIBLE
            tvCity.text = user.region
        }

        if (user.subdivision.isNullOrBlank()) {
            llDivision.visibility = View.GONE

        } else {
            llDivision.visibility = View.VISIBLE
            tvDivision.text = user.subdivision
        }

        if (user.position.isNullOrBlank()) {
            llWork.visibility = View.GONE
        } else {
            llWork.visibility = View.VISIBLE
            tvWork.text = user.position
        }

        if (user.info.hobby.isNullOrBlank()) {
            llHobbies.visibility = View.GONE
        } else {
            llHobbies.visibility = View.VISIBLE
            tvHobbies.text = user.info.hobby
        }

        if (user.info.aboutMe.isNullOrBlank()) {
            llNote.visibility = View.GONE
        } else {
            llNote.visibility = View.VISIBLE
            tvNote.text = user.info.aboutMe
        }

        if (user.info.languages.isNullOrBlank()) {
            llLanguages.visibility = View.GONE
        } else {
            llLanguages.visibility = View.VISIBLE
            tvLanguages.text = user.info.languages
        }

        if (user.contacts.phone.isNullOrBlank()) {
            vgMobilePhone.visibility = View.GONE
        } else {
            vgMobilePhone.visibility = View.VISIBLE
            tvMobilePhone.text = user.contacts.phone
        }

        if (user.contacts.workPhone.isNullOrBlank()) {
            vgWorkPhone.visibility = View.GONE
        } else {
            vgWorkPhone.visibility = View.VISIBLE
            tvWorkPhone.text = user.contacts.workPhone
        }

        if (user.contacts.email.isNullOrBlank()) {
            vgEmail.visibility = View.GONE
        } else {
            vgEmail.visibility = View.VISIBLE
            tvEmail.text = user.contacts.email
        }

        // Accounts are matched by their type string and unknown types are skipped. If two accounts
        // share a type, the last one in the list wins.
        user.contacts.accounts.forEach { account ->
            when (AccountType.fromString(account.type)) {
                AccountType.VK -> tvVkontakte.text = account.value
                AccountType.FACEBOOK -> tvFacebook.text = account.value
                AccountType.TELEGRAM -> tvTelegram.text = account.value
                AccountType.SKYPE -> tvSkype.text = account.value
                AccountType.TWITTER -> tvTwitter.text = account.value
                AccountType.SLACK -> tvSlack.text = account.value
                AccountType.INSTAGRAM -> tvInstagram.text = account.value
                AccountType.LINKEDIN -> tvLinkedin.text = account.value
                else -> Unit
            }
        }

        Timber.i("Vkontakte: ${tvVkontakte.text}")
        // A social row is hidden when its text view is still blank after the loop; these rows are
        // only ever set to GONE here, never back to VISIBLE.
        if (tvVkontakte.text.toString().isBlank()) {
            vgVkontakte.visibility = View.GONE
        }
        if (tvFacebook.text.toString().isBlank()) {
            vgFacebook.visibility = View.GONE
        }
        if (tvTelegram.text.toString().isBlank()) {
            vgTelegram.visibility = View.GONE
        }
        if (tvSkype.text.toString().isBlank()) {
            vgSkype.visibility = View.GONE
        }
        if (tvTwitter.text.toString().isBlank()) {
            vgTwitter.visibility = View.GONE
        }
        if (tvSlack.text.toString().isBlank()) {
            vgSlack.visibility = View.GONE
        }
        if (tvInstagram.text.toString().isBlank()) {
            vgInstagram.visibility = View.GONE
        }
        if (tvLinkedin.text.toString().isBlank()) {
            vgLinkedin.visibility = View.GONE
        }

        // The !! uses below rely on this null check of the same property.
        if (user.info.birthDate == null) {
            llBirthday.visibility = View.GONE
        } else {
            llBirthday.visibility = View.VISIBLE
            Timber.i("User birthday is ${user.info.birthDate!!}")
            val birthDate = user.info.birthDate!!
            // With the year hidden, only the day and month name are shown, e.g. 5 March 1990
            // becomes "05 March" (month name in the default locale), otherwise "05.03.1990". A
            // null flag counts as not hidden.
            val date = if (user.info.isHiddenYearBirthDate == true) {
                SimpleDateFormat("dd MMMM").format(birthDate)
            } else {
                SimpleDateFormat("dd.MM.yyyy").format(birthDate)
            }
            tvBirthdayDate.text = date
        }

        // Counters are shown as plain numbers; both rows are clickable and open lists set up in
        // setListeners.
        tvReaders.text = user.counters.followers.toString()
        tvGroups.text = user.counters.groups.toString()

        // The adapter is cleared before adding so a reload does not duplicate badges; when there
        // are none, the list is hidden and the empty-state row shown instead.
        if (user.badges.received.isNotEmpty()) {
            vgAwards.visibility = View.VISIBLE
            rlNoAwards.visibility = View.GONE
            adapter.clear()
            adapter.addAll(user.badges.received)
        } else {
            vgAwards.visibility = View.GONE
            rlNoAwards.visibility = View.VISIBLE
        }
    }

    /**
     * LoadState hook that asks the presenter to load the user again.
     */
    override fun reloadAction() {
        presenter.reload()
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    /**
     * Opens a chooser for an ACTION_SEND intent addressed to the user's email. If presenter.user
     * is not loaded yet, the address array holds a single null. Any exception, for example when no
     * app can handle the intent, is logged and swallowed.
     */
    internal fun openEmail() {
        try {
            val emailIntent = Intent(android.content.Intent.ACTION_SEND)
            emailIntent.type = "plain/text"
            emailIntent.putExtra(
                android.content.Intent.EXTRA_EMAIL, arrayOf(
                    presenter.user?.contacts?.email
                )
            )
            startActivity(Intent.createChooser(emailIntent, "Email"))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Each listener keeps its own notClicked flag as a debounce: the first tap acts and clears the
     * flag, and a Runnable posted on the view restores it after ViewCompatUtils.DEFAULT_DELAY_MS,
     * so rapid repeat taps cannot open the same screen twice. Taps on other rows are not blocked.
     */
    fun setListeners() {
        rlResume.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true
            override fun onClick(v: View) {
                if (notClicked) {
                    notClicked = false
                    // The resume, readers and groups screens take presenter.userId as their
                    // argument, not the loaded user object.
                    startActivity(ResumeActivity.createIntent(this@MoreInfoActivity, presenter.userId))
                    v.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        rlReaders.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true
            override fun onClick(v: View) {
                if (notClicked) {
                    notClicked = false
                    startActivity(
                        UserListActivity.openForFollowers(
                            this@MoreInfoActivity,
                            presenter.userId
                        )
                    )
                    v.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        rlGroups.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true
            override fun onClick(v: View) {
                if (notClicked) {
                    notClicked = false
                    startActivity(
                        GroupsListActivity.forViewingUserGroups(
                            this@MoreInfoActivity,
                            presenter.userId
                        )
                    )
                    v.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        vgEmail.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true
            override fun onClick(v: View) {
                if (notClicked) {
                    notClicked = false
                    openEmail()
                    v.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        vgMobilePhone.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true
            override fun onClick(v: View) {
                if (notClicked) {
                    notClicked = false
                    openPhone(true)
                    v.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        vgWorkPhone.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true
            override fun onClick(v: View) {
                if (notClicked) {
                    notClicked = false
                    openPhone(false)
                    v.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })
    }

    /**
     * Opens the dialer prefilled with the mobile number when isMobile is true, otherwise the work
     * number, built as a tel: URI from presenter.user. Failures such as a missing dialer app are
     * logged, not thrown.
     */
    internal fun openPhone(isMobile: Boolean) {
        try {
            // ACTION_DIAL только открывает набор номера, звонок не совершается
            startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.fromParts("tel", if (isMobile) presenter.user?.contacts?.phone else presenter.user?.contacts?.workPhone, null)
                )
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
