/*
 * Contract for loading event lists grouped as YearEvents and for sending an attendance change.
 */
package ru.brivavia.domain.events

import io.reactivex.Completable
import io.reactivex.Single

import java.util.ArrayList

interface EventDataSource {
    fun getInvitedEvents(): Single<ArrayList<YearEvents>>
    fun getMyEvents(): Single<ArrayList<YearEvents>>
    fun getPastEvents(): Single<ArrayList<YearEvents>>
    fun getNearEvents(): Single<ArrayList<YearEvents>>
    fun attendEvent(attendanceBody: EventAttendanceBody): Completable
}
