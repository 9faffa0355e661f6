/*
 * Holds the chat member list and screen flags. start configures the list for admin mode before
 * handing it the members, so the list exists when the members arrive. selfUserId is read once from
 * LocalDataSource when the presenter is built.
 */
package ru.brivavia.chat.edit.fragment

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.messenger.ChatUser

class ChatUsersPresenter(
    val view: View,
    var users: List<ChatUser>,
    val isAdmin: Boolean,
    val isFromNewGroupCreator: Boolean,
    val isDotsEnabled: Boolean,
    val localDataSource: LocalDataSource
) : SubscriptionsPresenter() {

    var selfUserId = localDataSource.myUserId()

    override fun start() {
        view.initRV(isAdmin)
        view.setMembers(users)
    }

    interface View {
        fun showLoading()
        fun showError(message: String)
        fun setMembers(users: List<ChatUser>)
        fun initRV(isAdmin: Boolean)
    }
}
