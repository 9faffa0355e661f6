/*
 * Logs out as one sequential Completable chain. The stored user is cleared first. Device
 * unregistration and the server logout follow, with their errors ignored. Local notification,
 * publication and messenger state is then reset and three databases are destroyed. Each step
 * starts only after the previous one completes, so an error in a later step stops the rest.
 */
package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.databases.DatabasesDataSource
import ru.brivavia.domain.group.notifications.GroupNotificationsDataSource
import ru.brivavia.domain.messenger.MessengerDataSource
import ru.brivavia.domain.notifications.NotificationsDataSource
import ru.brivavia.domain.publications.PublicationsDataSource

/**
 * The three DatabasesDataSource parameters share a type, so their order at construction decides
 * which database each destroy call hits.
 */
class Logout(private val networkGateway: AuthNetworkGateway,
             private val localDataSource: LocalDataSource,
             private val notificationsDataSource: NotificationsDataSource,
             private val publicationsDataSource: PublicationsDataSource,
             private val groupNotificationsDataSource: GroupNotificationsDataSource,
             private val messengerDataSource: MessengerDataSource,
             private val groupsBase: DatabasesDataSource,
             private val notificationsBase: DatabasesDataSource,
             private val publicationsBase: DatabasesDataSource): CompletableUseCase<Void?>() {

    /**
     * fromCallable defers clearing the user until subscription, so calling execute without
     * subscribing does nothing.
     */
    override fun execute(params: Void?): Completable = Completable.fromCallable { localDataSource.saveUser(null) }
            .andThen(notificationsDataSource.unregisterDevice().onErrorComplete())
            .andThen(networkGateway.logout().onErrorComplete())
            .andThen(groupNotificationsDataSource.clear())
            .andThen(notificationsDataSource.setDeviceRegisteredStatus(false))
            .andThen(notificationsDataSource.clear())
            .andThen(publicationsDataSource.savePostStartRequestType(null))
            .andThen(messengerDataSource.saveMessengerPushes(null))
            .andThen(groupsBase.completeDestroy())
            .andThen(notificationsBase.completeDestroy())
            .andThen(publicationsBase.completeDestroy())
}
