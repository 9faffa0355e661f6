/*
 * Shows a group and lets the user join it, leave it and mute its pushes. Its posts, participants
 * and documents sit in ViewPager tabs, and the current tab handles the floating button. loadGroup
 * fetches the group and the push-block status in parallel: the group fills the header and, on its
 * first load, creates the pages, while the status reveals the menu item. Joining or leaving runs
 * the change, reloads the group, redraws it and notifies every page that has a view. Leaving also
 * sets a result that callers read with unpackGroupRemoved.
 */
package ru.brivavia.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import kotlinx.android.synthetic.main.activity_group.*

import org.jetbrains.anko.toast

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.FabClickListener
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.group.ChangeJoinGroupState
import ru.brivavia.domain.group.Group
import ru.brivavia.domain.group.GroupType
import ru.brivavia.domain.group.JoinGroup
import ru.brivavia.domain.group.LoadGroup
import ru.brivavia.domain.group.isAbleToPostAnything
import ru.brivavia.internal.di.Injection

import timber.log.Timber

/**
 * A group: its description and members count, joining and leaving it, muting its pushes, and its
 * posts, participants and documents in tabs. The current tab takes the button's taps.
 */
class GroupActivity : BaseActivity(), LoadState {

    companion object {
        /**
         * Both keys are read in this class only: the id on start and the removed id in the result.
         */
        private const val EXTRA_GROUP_ID = "ru.cherkizovo.extra.GROUP_ID"
        private const val EXTRA_GROUP_REMOVED = "ru.cherkizovo.extra.GROUP_REMOVED"

        fun createIntent(context: Context, groupId: Long): Intent =
            Intent(context, GroupActivity::class.java).putExtra(EXTRA_GROUP_ID, groupId)

        /**
         * The id of the group the user left on this screen, or null when he did not.
         */
        fun unpackGroupRemoved(data: Intent?): Long? =
            data?.takeIf { it.hasExtra(EXTRA_GROUP_REMOVED) }?.getLongExtra(EXTRA_GROUP_REMOVED, 0L)
    }

    /**
     * LoadState cross-fades between vgMain and its loading and error views.
     */
    override val mainView: View get() = vgMain
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    private val subscriptions = CompositeDisposable()
    /**
     * Without the extra this stays 0L and the load requests group 0.
     */
    private var groupId = 0L
    private var group: Group? = null
    /**
     * Kept apart from group stats so onParticipantsAdded can raise it without a reload.
     */
    private var membersCount = 0

    /**
     * Null until known.
     */
    private var notificationsEnabled: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened Group")
        // The id comes only from the intent; nothing here restores it from savedInstanceState.
        groupId = intent.getLongExtra(EXTRA_GROUP_ID, 0L)

        btnJoin.onClick {
            Amplitude.getInstance().logEvent("Group: clicked on join")
            // Does nothing until the group is loaded or when it has no mainAlias, because joining
            // is addressed by alias.
            group?.mainAlias?.let { changeMembership(Injection.provideJoinGroup(this).execute(JoinGroup.Params(it)), false) }
        }
        fabGroup.onClick {
            Amplitude.getInstance().logEvent("Group: clicked on FAB")
            // Only the page shown is resumed.
            supportFragmentManager.fragments.firstOrNull { it.isResumed && it is FabClickListener }
                ?.let { (it as FabClickListener).onFabClick(fabGroup, group) }
        }
        // The button's visibility depends on the tab, so it is recomputed on every page change.
        vpGroup.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateFab()
        })
        loadGroup()
    }

    private fun loadGroup() {
        switchToLoad(true)
        // Both requests start together and finish in any order; each updates only its own part of
        // the screen.
        subscriptions += Injection.provideLoadGroup(this).execute(LoadGroup.Params(groupId))
            .observeOn(Injection.uiScheduler)
            .subscribe(::showGroup) {
                Timber.e(it)
                tvErrorMessage.text = it.message
                switchToError(true)
            }
        // A failure here is only logged, so the notifications item stays hidden.
        subscriptions += Injection.provideCurBlockGroupNotificationStatus(this).execute(groupId)
            .observeOn(Injection.uiScheduler)
            .subscribe({
                notificationsEnabled = it
                invalidateOptionsMenu()
            }, Timber::e)
    }

    private fun showGroup(group: Group) {
        this.group = group
        // A group without stats shows 0 members.
        membersCount = group.stats?.membersCount ?: 0
        supportActionBar?.title = group.title
        ImageLoader.loadAsCircular(ivAvatar, group.photoFileUrl, R.drawable.ic_placeholder_group)
        tvDescription.text = group.description
        showMembersCount()
        // The join button is shown only to non-members.
        btnJoin.visibility = if (group.isJoinedByCurrentUser) View.GONE else View.VISIBLE
        // The pages are made once; a closed group hides its content from those not in it.
        if (vpGroup.adapter == null) {
            // The hidden flag is taken from the first load; later loads keep these pages unchanged
            // even after a join.
            vpGroup.adapter = GroupAdapter(this, supportFragmentManager, group.id, group.title,
                group.type == GroupType.HIDDEN && !group.isJoinedByCurrentUser)
            tlGroup.setupWithViewPager(vpGroup)
        }
        updateFab()
        invalidateOptionsMenu()
        switchToMain(true)
    }

    private fun showMembersCount() {
        // The count both picks the plural form and fills the placeholder, for example 1 member and
        // 5 members.
        tvMembers.text = resources.getQuantityString(R.plurals.group_members_quantity, membersCount, membersCount)
    }

    /**
     * Members add posts if the group lets them, and participants.
     */
    private fun updateFab() {
        // Does nothing before the group loads, so the button keeps its initial visibility.
        val group = group ?: return
        // For example, a non-member on the participants tab gets no button; the documents tab
        // never shows it.
        val visible = when (vpGroup.currentItem) {
            GroupAdapter.PUBLICATIONS -> group.isAbleToPostAnything()
            GroupAdapter.PARTICIPANTS -> group.isJoinedByCurrentUser
            else -> false
        }
        fabGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Runs a join or leave, then shows the group anew and tells the pages.
     */
    private fun changeMembership(action: Completable, isLeaving: Boolean) {
        // The reload runs only after the change succeeds, and its group result feeds the next
        // steps.
        subscriptions += action.andThen(Injection.provideLoadGroup(this).execute(LoadGroup.Params(groupId)))
            .observeOn(Injection.uiScheduler)
            .subscribe({
                if (isLeaving) {
                    // Leaving sets RESULT_OK with the group id, which unpackGroupRemoved reads
                    // back.
                    setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_GROUP_REMOVED, groupId))
                } else if (!it.isJoinedByCurrentUser) {
                    // A closed group only gets the request.
                    toast(R.string.group_join_requested)
                }
                // Redraws with the fresh group, so the join button, menu and button visibility
                // follow the new membership.
                showGroup(it)
                // Only pages whose view exists are told, since pages not yet created will load
                // fresh data anyway.
                supportFragmentManager.fragments.filter { fragment -> fragment.view != null }
                    .filterIsInstance<GroupEventListener>()
                    .forEach { listener -> listener.onGroupSubscribeChanged() }
            }, {
                Timber.e(it)
                // Any failure in either the change or the reload lands here.
                toast(it.message.orEmpty())
            })
    }

    /**
     * Called by the participants page with the number of users it added.
     */
    fun onParticipantsAdded(count: Int) {
        // For example, 10 members plus 3 added shows 13 without reloading the group.
        membersCount += count
        showMembersCount()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_group, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val enabled = notificationsEnabled
        menu.findItem(R.id.action_notifications).apply {
            // Hidden until the status request succeeds.
            isVisible = enabled != null
            // The icon shows the current state and the title names the action; with pushes on, the
            // icon is active and the title offers turning them off.
            setIcon(if (enabled == true) R.drawable.notifications_active else R.drawable.notifications_off)
            setTitle(if (enabled == true) R.string.group_notifications_off else R.string.group_notifications_on)
        }
        // Leave is offered only to members.
        menu.findItem(R.id.action_leave).isVisible = group?.isJoinedByCurrentUser == true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_notifications -> {
                switchNotifications()
                true
            }
            R.id.action_leave -> {
                Amplitude.getInstance().logEvent("Group: clicked on leave")
                // Leaving uses ChangeJoinGroupState with false, while joining uses JoinGroup by
                // alias.
                changeMembership(Injection.provideChangeJoinGroup(this).execute(ChangeJoinGroupState.Params(groupId, false)), true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun switchNotifications() {
        // Taps before the status is known are ignored.
        val enabled = notificationsEnabled ?: return
        Amplitude.getInstance().logEvent(if (enabled) "Group: muted" else "Group: unmuted")
        // Enabled pushes are blocked, and disabled ones unblocked.
        val action = if (enabled) {
            Injection.provideBlockGroupNotification(this).execute(groupId)
        } else {
            Injection.provideUnblockGroupNotification(this).execute(groupId)
        }
        subscriptions += action.observeOn(Injection.uiScheduler)
            .subscribe({
                // The state flips only after the server call succeeds; on failure the menu stays
                // as it was.
                notificationsEnabled = !enabled
                invalidateOptionsMenu()
            }, Timber::e)
    }

    /**
     * The error view's retry runs both loads again.
     */
    override fun reloadAction() {
        loadGroup()
    }

    override fun onDestroy() {
        // clear() disposes the group, membership and notification requests so none of them reaches
        // this destroyed activity.
        subscriptions.clear()
        super.onDestroy()
    }
}
