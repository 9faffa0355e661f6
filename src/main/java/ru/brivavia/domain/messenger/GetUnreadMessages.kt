/*
 * Exposes a use case that returns the unread chat id list from MessageDataSource.getUnreadChats
 * unchanged.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class GetUnreadMessages @Inject
constructor(val dataSource: MessageDataSource) : SingleUseCase<List<Long>, Void>() {
    override fun execute(parameters: Void?): Single<List<Long>> {
        return dataSource.getUnreadChats()
    }
}
