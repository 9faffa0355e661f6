/*
 * Loads a user's email notification settings off the UI thread. It turns them into a flat list of
 * toggleable categories for the view, flips single toggles when the user acts, and sends the whole
 * settings object back on request. The loaded AllEmailSettings and the emailCategories list are
 * shared state: loadSettings fills both, performAction changes both together, and saveSettings
 * sends the changed object. performAction and saveSettings do nothing until a load has succeeded,
 * since both start with settings?.let.
 */
package ru.brivavia.user.settings.notifications.email

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import ru.cherkizovo.R
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.settings.email.AllEmailSettings
import ru.brivavia.domain.settings.email.GetEmailSettingsUseCase
import ru.brivavia.domain.settings.email.SetEmailSettingsUseCase
import timber.log.Timber

class EmailSettingsPresenter(
    private val view: View,
    private val getEmailSettingsUseCase: GetEmailSettingsUseCase,
    private val setEmailSettingsUseCase: SetEmailSettingsUseCase,
    private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Callbacks arrive on uiScheduler after the settings load finishes or fails.
     */
    interface View {

        fun showContent()

        fun onCategoriesLoaded(categories: List<EmailCategory>)

        fun showError(message: String?)
    }

    override fun start() {
        loadSettings()
    }

    fun retry() {
        start()
    }

    /**
     * Null until the first successful load, and while it is null the toggle and save calls do
     * nothing.
     */
    private var settings: AllEmailSettings? = null

    private fun loadSettings() {
        // The use case runs on the io scheduler and its result is handled on uiScheduler, so every
        // View callback runs there.
        subscriptions.plusAssign(
            getEmailSettingsUseCase.execute(null)
                .subscribeOn(Schedulers.io())
                .observeOn(uiScheduler)
                .subscribe({
                    view.showContent()
                    Timber.i("Loaded settings")

                    // Stored before the list is built because performAction and saveSettings work
                    // on this same object.
                    settings = it
                    setList(it)
                    // The view gets the same ArrayList instance that performAction later changes
                    // in place.
                    view.onCategoriesLoaded(emailCategories)
                }, {
                    // Only the throwable's message is passed on, and it may be null.
                    view.showError(it.message)
                    Timber.e(it)
                })
        )
    }

    /**
     * Flips only the displayed state; performAction flips the matching field in settings
     * separately.
     */
    private fun onAction(category: EmailCategory) {
        category.active = !category.active
    }

    /**
     * Holds the eight fixed categories first, then one entry per group notification, in the order
     * of groupNotifications.
     */
    var emailCategories = ArrayList<EmailCategory>()

    /**
     * An out-of-range position makes getOrNull return null, and return@let then skips the whole
     * update. Fixed rows are matched by id, and any other id is handled as a group row.
     */
    fun performAction(adapterPosition: Int) {
        settings?.let {
            val category = emailCategories.getOrNull(adapterPosition) ?: return@let
            onAction(category)
            when {
                category.id == -1L -> {
                    it.subscribeMentionMeInMessage = !it.subscribeMentionMeInMessage
                }
                category.id == -2L -> {
                    it.subscribeReceiveReplies = !it.subscribeReceiveReplies
                }
                category.id == -3L -> {
                    it.subscribeReceivePrivateMessage = !it.subscribeReceivePrivateMessage
                }
                category.id == -4L -> {
                    it.subscribeInvitedToGroup = !it.subscribeInvitedToGroup
                }
                category.id == -5L -> {
                    it.subscribeGetNewFollowers = !it.subscribeGetNewFollowers
                }
                category.id == -6L -> {
                    it.subscribeNewMessageInMyFollowers = !it.subscribeNewMessageInMyFollowers
                }
                category.id == -7L -> {
                    it.subscribeNewMessageInAllSite = !it.subscribeNewMessageInAllSite
                }
                category.id == -8L -> {
                    it.subscribeLikedPostedMessage = !it.subscribeLikedPostedMessage
                }
                category.id == -9L -> {
                    it.subscribeMentionMeInMessage = !it.subscribeMentionMeInMessage
                }
                category.id == -10L -> {
                    it.subscribeMentionMeInMessage = !it.subscribeMentionMeInMessage
                }
                category.id == -11L -> {
                    it.subscribeMentionMeInMessage = !it.subscribeMentionMeInMessage
                }
                else -> {
                    // Group rows are found by position, not by id. With eight fixed rows
                    // lastNonGroupCategoryIndex is 8, so adapter position 10 maps to
                    // groupNotifications[2]. The list and groupNotifications must therefore stay
                    // in the same order.
                    val groupNotification = it.groupNotifications[adapterPosition - lastNonGroupCategoryIndex]
                    groupNotification.subscribeNewMessage = !groupNotification.subscribeNewMessage
                }
            }
        }
    }

    /**
     * Set by setList to the list size right after the fixed entries are added.
     */
    var lastNonGroupCategoryIndex = 0

    /**
     * Sends every field of the current settings, including the whole groupNotifications list, not
     * only the toggles that changed.
     */
    fun saveSettings() {
        settings?.let {
            Timber.i("Settings are non-null")
            subscriptions.plusAssign(
                setEmailSettingsUseCase.execute(SetEmailSettingsUseCase.Params(
                    it.userId,
                    it.activityType,
                    it.subscribeMentionMeInMessage,
                    it.subscribeReceiveReplies,
                    it.subscribeReceivePrivateMessage,
                    it.subscribeInvitedToGroup,
                    it.subscribeGetNewFollowers,
                    it.subscribeNewMessageInMyFollowers,
                    it.subscribeNewMessageInAllSite,
                    it.subscribeLikedPostedMessage,
                    it.groupNotifications
                ))
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // There is no observeOn here, so both callbacks run on the io thread; they
                        // only log.
                        Timber.i("Saved new settings")
                    }, {
                        Timber.e(it)
                    })
            )
        }
    }

    // Fixed categories use negative ids; group categories follow them in the list.
    private fun setList(settings: AllEmailSettings) {
        // Each fixed entry pairs a string resource with its id and the flag's current value.
        emailCategories.add(
            EmailCategory(
                R.string.settings_email_categories_subscribe_mention_me_in_message, -1L,
                settings.subscribeMentionMeInMessage
            )
        )

        emailCategories.add(
            EmailCategory(
                R.string.settings_email_categories_subscribe_receive_replies, -2L,
                settings.subscribeReceiveReplies
            )
        )

        emailCategories.add(
            EmailCategory(
                R.string.settings_email_categories_subscribe_receive_private_message, -3L,
                settings.subscribeReceivePrivateMessage
            )
        )

        emailCategories.add(
            EmailCategory(
                R.string.settings_email_categories_subscribe_invited_to_group, -4L,
                settings.subscribeInvitedToGroup
            )
        )

        emailCategories.add(
            EmailCategory(
                R.string.settings_email_categories_subscribe_get_new_followers, -5L,
                settings.subscribeGetNewFollowers
            )
        )

        emailCategories.add(
            EmailCategory(
                R.string.settings_email_categories_subscribe_new_message_in_my_followers,
                -6L, settings.subscribeNewMessageInMyFollowers
            )
        )

        emailCategories.add(
            EmailCategory(
                R.string.settings_email_categories_subscribe_new_message_in_all_site, -7L,
                settings.subscribeNewMessageInAllSite
            )
        )

        emailCategories.add(
            EmailCategory(
                R.string.settings_email_categories_subscribe_liked_posted_message, -8L,
                settings.subscribeLikedPostedMessage
            )
        )

        // Taken before any group rows are added, so it equals the number of fixed rows, here 8.
        lastNonGroupCategoryIndex = emailCategories.size
        for (item in settings.groupNotifications) {
            // Group rows use the group's name and id instead of a string resource.
            emailCategories.add(EmailCategory(item.groupName, item.groupId, item.subscribeNewMessage))
        }
    }
}
