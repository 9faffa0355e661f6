/*
 * Saves email settings by rebuilding an AllEmailSettings from the flat Params and sending it whole
 * through setAllSettings.
 */
package ru.brivavia.domain.settings.email

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class SetEmailSettingsUseCase(
    private val emailSettingsDataSource: EmailSettingsDataSource
) : CompletableUseCase<SetEmailSettingsUseCase.Params>() {

    /**
     * These fields follow AllEmailSettings' constructor order, because the call below passes them
     * by position.
     */
    class Params(
        val userId: Long,
        val activityType: String?,
        val subscribeMentionMeInMessage: Boolean,
        val subscribeReceiveReplies: Boolean,
        val subscribeReceivePrivateMessage: Boolean,
        val subscribeInvitedToGroup: Boolean,
        val subscribeGetNewFollowers: Boolean,
        val subscribeNewMessageInMyFollowers: Boolean,
        val subscribeNewMessageInAllSite: Boolean,
        val subscribeLikedPostedMessage: Boolean,
        val groupNotifications: List<AllEmailSettings.GroupNotification>
    )

    override fun execute(params: Params): Completable = emailSettingsDataSource.setAllSettings(
        with(params) {
            /**
             * The arguments are positional, so swapping two Boolean flags would still compile but
             * send each under the other's JSON key. groupNotifications is passed on as the same
             * list object.
             */
            AllEmailSettings(
                userId, activityType, subscribeMentionMeInMessage, subscribeReceiveReplies,
                subscribeReceivePrivateMessage, subscribeInvitedToGroup, subscribeGetNewFollowers,
                subscribeNewMessageInMyFollowers, subscribeNewMessageInAllSite, subscribeLikedPostedMessage,
                groupNotifications
            )
        }
    )
}
