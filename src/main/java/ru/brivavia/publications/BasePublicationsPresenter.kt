/*
 * Holds poll and post logic shared by publication presenters: it tracks local poll selections,
 * sends votes and new options, and reports errors to a View. changeVoteState works out the new
 * selection and either caches it in mapping or sends it through votePost; onVoteButtonClick sends
 * a cached selection later. Results arrive on the Android main thread and go to View.changePoll,
 * and each request is added to the inherited subscriptions. A subclass must assign myUser before
 * isAuthorMyUser runs.
 */
package ru.brivavia.publications

import androidx.collection.LongSparseArray
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.publications.AddOption
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.UpdateVotedOptions
import ru.brivavia.domain.users.User
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

abstract class BasePublicationsPresenter(
        private val view: View,
        private val addOption: AddOption,
        private val updateVotedOptions: UpdateVotedOptions,
        @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * В этом поле должно храниться заранее загруженное значение
     */
    protected lateinit var myUser: User

    /**
     * Maps an adapter position to option indices picked locally but not yet sent.
     */
    val mapping = mutableMapOf<Int, List<Int>>()

    protected fun removeChangeBlock(changeBlocks: LongSparseArray<Boolean>, postId: Long) {
        val index = changeBlocks.indexOfKey(postId)
        if (index >= 0) {
            val key = changeBlocks.keyAt(index)
            changeBlocks.delete(key)
        }
    }

    fun onVoteButtonClick(post: Post, position: Int) {
        Timber.i("Mapping: $mapping, position: $position")
        Timber.i("Keys: ${mapping.keys}")

        // The button does nothing until a selection has been stored for this position.
        if (!mapping.keys.contains(position))
            return

        // For a repost the vote goes to the first shared message's id.
        votePost(
            if (post.sharedMessages.data.isNotEmpty()) post.sharedMessages.data[0].id else post.id,
            mapping[position] ?: listOf(),
            isRepost = post.sharedMessages.data.isNotEmpty(),
            adapterPosition = position
        )
    }

    abstract interface View {
        fun changePoll(adapterPosition: Int, pollData: Post.PollData, isRepost: Boolean)
        fun showEmpty()
        fun showError(message: String?)
    }

    override fun start() {}

    /**
     * Merges by symmetric difference: indices in both lists are dropped. For example, cached [0,2]
     * and update [2,3] give [0,2,2,3], exists {2}, result [0,3].
     */
    private fun saveUpdateToCache(update: List<Int>, adapterPosition: Int) {
        val set = mapping[adapterPosition] ?: listOf()

        val exists = set.intersect(update.toSet())

        val list = mutableListOf<Int>().apply {
            addAll(set)
            addAll(update)
        }

        list.removeAll(exists)
        mapping[adapterPosition] = list.toList()
    }

    fun addNewPollOption(item: Post, text: String, adapterPosition: Int) {
        // A post without its own poll is treated as a repost whose poll sits in the first shared
        // message, so sharedMessages must then be non-empty.
        val isRepost = item.pollData == null
        val id = if (item.pollData == null) {
            item.sharedMessages.data[0].id
        } else {
            item.id
        }

        subscriptions.plusAssign(
                addOption
                        .execute(AddOption.Params(postId = id, option = text))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { pollData ->
                                    view.changePoll(adapterPosition, pollData, isRepost)
                                },
                                { error -> processError(error) }
                        )
        )
    }

    fun changeVoteState(
        post: Post,
        options: List<Int>,
        clickedItem: Any,
        optionIndex: Int,
        adapterPosition: Int,
        pollOptionsManager: PollOptionsManager,
        isRepost: Boolean,
        isMultipleChoice: Boolean) {
        // Toggles optionIndex. For example, with options [1] and index 3, multiple choice gives
        // [1,3] and single choice gives [3]; clicking the chosen single option again gives an
        // empty list.
        val update = if (isMultipleChoice) {
            if (options.contains(optionIndex)) {
                ArrayList(options).apply { remove(optionIndex) }.toList()
            } else {
                options + optionIndex
            }
        } else {
            if (options.contains(optionIndex)) {
                emptyList()
            } else {
                listOf(optionIndex)
            }
        }

        Timber.i("Is multiple choice: $isMultipleChoice")

        // In a multiple-choice poll with no option voted yet, the selection is only cached.
        // pollData must be non-null here.
        if (isMultipleChoice) {
            if (!post.pollData!!.options.map { it.votes.isVoted }.contains(true)) {
                Timber.i("Saving to cache")
                return saveUpdateToCache(update, adapterPosition)
            }
        }

        votePost(post.id, update, isRepost, adapterPosition)
    }

    fun votePost(postId: Long, update: List<Int>, isRepost: Boolean, adapterPosition: Int) {
        // Cache clear
        if (update.isEmpty())
            mapping[adapterPosition] = update

        subscriptions.plusAssign(
                updateVotedOptions
                        .execute(UpdateVotedOptions.Params(
                                id = postId,
                                votedOptions = update
                        ))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { pollData ->
                                    view.changePoll(adapterPosition, pollData, isRepost)
                                },
                                { error ->
                                    processError(error)
                                }
                        )
        )
    }

    protected fun processError(error: Throwable) {
        Timber.e(error)
        // A message containing "paper" in any case is only logged; a null message is not shown
        // either, because the safe call yields null rather than false.
        if (error.message?.lowercase()?.contains("paper") == false)
            view.showError(error.message)
    }

    fun isAuthorMyUser(post: Post): Boolean {
        return post.author.id == myUser.id
    }

    /**
     * A post is editable only when its flag is set and it carries no poll, announcement images,
     * idea, badge or event data.
     */
    fun isEditablePost(post: Post): Boolean {
        return post.isEditable &&
                post.pollData == null &&
                post.announcementImages?.smallImage == null &&
                post.announcementImages?.largeImage == null &&
                post.ideaData == null &&
                post.attachedBadge == null &&
                post.eventData == null
    }
}
