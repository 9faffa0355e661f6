/*
 * A use case with no parameters that emits the single UsageAgreement from
 * UsersDataSource.getUsageAgreements().
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.network.response.user.UsageAgreement
import ru.brivavia.domain.base.SingleUseCase

class GetUsageAgreement(private val usersDataSource: UsersDataSource) : SingleUseCase<UsageAgreement, Void?>() {

    override fun execute(params: Void?): Single<UsageAgreement> = usersDataSource.getUsageAgreements()
}
