/*
 * Pages contacts in two phases: first the users the current user follows, then all other users
 * minus those followed and the user themself. refresh sets the user id and resets paging, and each
 * next call then returns one page as a Single. State, page counter, hasNext and followingIds are
 * shared mutable fields, updated when a call is built and in the Single's success callbacks. Each
 * PagedContacts result carries flags telling the caller when to add a section title and when to
 * call next again at once.
 */
package ru.brivavia.main.contacts

import io.reactivex.Single
import ru.brivavia.data.users.LoadUsersUseCase
import ru.brivavia.domain.base.PagedSingleUseCase
import ru.brivavia.domain.users.GetMyFollowingUsers
import ru.brivavia.domain.users.User
import timber.log.Timber

class ContactsPaginator(
        private val getMyFollowingUsers: GetMyFollowingUsers,
        private val getAllUsers: LoadUsersUseCase,
) {
    enum class State { FOLLOWING, OTHER }

    private var state = State.FOLLOWING
    private var currentPage = 1
    private val followingIds = mutableListOf<Long>()
    /**
     * Stays -1 until refresh supplies the real id, which is then dropped from the OTHER list.
     */
    private var myUserId: Long = -1

    private fun reset() {
        currentPage = 1
        hasNext = true
        followingIds.clear()
        state = State.FOLLOWING
    }

    fun refresh(myUserId: Long): Single<PagedContacts> {
        this.myUserId = myUserId
        reset()
        return next()
    }

    /**
     * In FOLLOWING with no more pages it moves to OTHER from page 1; in OTHER with no more pages
     * it emits an empty page instead of requesting.
     */
    fun next(): Single<PagedContacts> {
        Timber.i("Has next? $hasNext, $currentPage")
        return when (state) {
            State.FOLLOWING -> {
                if (hasNext) {
                    getFollowing()
                } else {
                    state = State.OTHER
                    currentPage = 1
                    getOther()
                }
            }
            State.OTHER -> {
                if (hasNext) {
                    getOther()
                } else {
                    Single.just(PagedContacts(emptyList(), state))
                }
            }
        }
    }

    /**
     * Set from each page's hasMore, and starts true so that each phase's first page is requested.
     */
    private var hasNext: Boolean = true

    private fun getFollowing(): Single<PagedContacts> {
        val firstPage = currentPage == 1
        // currentPage advances as soon as the request is built, before it succeeds.
        return getMyFollowingUsers.execute(PagedSingleUseCase.Params(currentPage++))
                .doOnSuccess {
                    hasNext = it.hasMore
                    it.data.forEach {
                        followingIds.add(it.id)
                    }
                }
                .map {
                    // Groups as (firstPage && empty) || !hasNext. Example: page 1 with no users,
                    // or page 3 with hasMore false, both switch to OTHER and ask the caller to
                    // load again.
                    val needLoadNext = firstPage && it.data.isEmpty() || !hasNext
                    if (needLoadNext) {
                        state = State.OTHER
                        // Without this reset, the next call would reach the OTHER branch with
                        // hasNext false and return an empty page.
                        hasNext = true
                        currentPage = 1
                    }
                    PagedContacts(
                            it.data,
                            State.FOLLOWING,
                            needAddFollowingsTitle = firstPage && it.data.isNotEmpty(),
                            needLoadNext = needLoadNext
                    )
                }
    }

    private fun getOther(): Single<PagedContacts> {
        val firstPage = currentPage == 1
        return getAllUsers.execute(currentPage++)
                .doOnSuccess {
                    hasNext = it.hasMore
                }
                .map {
                    // Only ids from FOLLOWING pages that have already succeeded are excluded, so a
                    // page can come out empty while hasNext still follows the server.
                    val other = it.data
                            .filterNot { followingIds.contains(it.id) }
                            .filterNot { it.id == myUserId }
                            .toList()
                    PagedContacts(
                            other,
                            State.OTHER,
                            needAddOthersTitle = firstPage && other.isNotEmpty()
                    )
                }
    }

    class PagedContacts(
            val users: List<User>,
            val state: State,
            val needAddOthersTitle: Boolean = false,
            val needAddFollowingsTitle: Boolean = false,
            val needLoadNext: Boolean = false,
    )
}
