/*
 * Holds the poll it was given and, on start, sends that poll to the view and then its mainHtml as
 * the title. selfUserId is read from localDataSource once, when the presenter is built, and
 * onDisposed only calls the inherited stop.
 */
package ru.brivavia.publications.poll.details

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.publications.Post

class PollDetailsPresenter(
    val view: View,
    val localDataSource: LocalDataSource,
    val data: Post.PollData

) : SubscriptionsPresenter() {

    val selfUserId: Long = localDataSource.myUserId()

    override fun start() {
        view.setPoll(data)
        view.setTitle(data.mainHtml)
    }

    fun onDisposed() {
        stop()
    }

    interface View {

        fun setPoll(poll: Post.PollData)
        fun setTitle(title: String)
    }

}
