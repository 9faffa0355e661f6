/*
 * Fetches the current user State from the server and keeps a Gson-serialized copy in
 * SharedPreferences under EXTRA_STATE, so getOfflineState can return the last downloaded value
 * without the network. Within this class getState is the only writer of that key; downloadState
 * runs it and drops the value. Nothing is cached until a getState subscription succeeds.
 */
package ru.brivavia.data.users

import android.content.SharedPreferences
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.StateService
import ru.brivavia.domain.users.State
import ru.brivavia.domain.users.StateDataSource

class StateRepository(
    private val sharedPreferences: SharedPreferences,
    private val rxSchedulers: RxSchedulers
) : StateDataSource {

    private val stateService = RestApi.createService(StateService::class.java)

    companion object {

        const val EXTRA_STATE = "extra_state"
    }

    override fun downloadState(): Completable = Completable.fromSingle(getState())

    override fun getState(): Single<State> {
        return RestApi.prepareRequest(stateService.getState())
            .subscribeOn(rxSchedulers.io)
            .map { it.data }
            .map {
                // Cache the state for offline use
                sharedPreferences.edit()
                    .putString(EXTRA_STATE, Gson().toJson(it))
                    .commit()
                it
            }
    }

    override fun getOfflineState(): Single<State> {
        // The preference is read and parsed when this method is called, not when the returned
        // Single is subscribed.
        val json = sharedPreferences.getString(EXTRA_STATE, null)

        val state = (if (json == null) null else Gson().fromJson(json, State::class.java))
        return Single.fromCallable { state }
    }
}
