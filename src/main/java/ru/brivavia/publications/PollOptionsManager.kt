package ru.brivavia.publications

import ru.brivavia.base.DelegationAdapter
import ru.brivavia.domain.publications.Post

/**
 * Keeps the poll whose options [adapter] shows, and the options ticked in a multiple-choice poll
 * that are not sent yet (they go with the vote button).
 */
class PollOptionsManager(private val adapter: DelegationAdapter) {

    private var options: List<Post.PollOption> = emptyList()
    private var isMultichoice = false
    private val checked = HashSet<Int>()

    /**
     * New poll data drops the ticks that were not sent.
     */
    fun setPollData(options: MutableList<Post.PollOption>, isMultichoice: Boolean, isAllowedAddingVariants: Boolean) {
        this.options = options
        this.isMultichoice = isMultichoice
        checked.clear()
    }

    val votesCount: Int get() = options.sumOf { it.votes.count }

    val isVoted: Boolean get() = options.any { it.votes.isVoted }

    fun isChecked(optionIndex: Int) = optionIndex in checked

    /**
     * Ticks or unticks an option of a multiple-choice poll not voted in yet; a single choice is
     * sent at once and needs no tick.
     */
    fun onOptionClick(optionIndex: Int, position: Int) {
        if (!isMultichoice || isVoted) return
        if (!checked.remove(optionIndex)) checked.add(optionIndex)
        adapter.notifyItemChanged(position)
    }
}
