/*
 * Renders each poll option as a RecyclerView row through an adapter delegate, while
 * PollOptionsManager holds the selection and vote totals shared by all rows. A tap first passes
 * the option index and adapter position to the manager, unless the row is on the details screen or
 * voting is blocked, and then calls the tap callback. The click handler itself changes no views,
 * so a row shows a new choice only when it is bound again.
 */
package ru.brivavia.publications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R
import ru.brivavia.domain.network.response.publications.PostResponse

/**
 * One option of a poll: a tick (a box for multiple choice, a circle otherwise), the text and,
 * once the user has voted or on the details screen, its share of the votes. Taps and long taps
 * report the adapter position.
 */
class PollOptionDelegate(
        private val context: Context,
        private val manager: PollOptionsManager,
        private val callback: (position: Int) -> Unit,
        private val longClickCallback: (position: Int) -> Unit
) : AbsListItemAdapterDelegate<PollOptionDelegate.Option, Any, PollOptionDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * [optionIndex] is the option's index in the poll; [isDetails] marks the results screen,
     * where options show their vote counts and have no tick.
     */
    data class Option(
            val text: String,
            val optionIndex: Int,
            val votedUserDetails: List<PostResponse.ShortUserInfo>,
            val votesCount: Int,
            val isMultichoice: Boolean,
            val isDetails: Boolean,
            val isVoted: Boolean,
            val isVotingBlocked: Boolean = false
    )

    /**
     * Claims every Option item, so other item types in the same list fall to other delegates.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Option

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_poll_option, parent, false))
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured here because the holder is
            // reused for different rows. While the row is being removed or laid out it is
            // NO_POSITION, and both callbacks are skipped.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // The option is null before the first bind: then the manager is not told, but the
                // callback still runs.
                holder.option?.let {
                    if (!it.isDetails && !it.isVotingBlocked) manager.onOptionClick(it.optionIndex, position)
                }
                callback(position)
            }
        }
        holder.itemView.setOnLongClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) longClickCallback(position)
            // Returning true consumes the long press so no ordinary click follows, even when the
            // position was invalid.
            true
        }
        return holder
    }

    override fun onBindViewHolder(item: Option, holder: Holder, payloads: MutableList<Any>) {
        holder.option = item
        holder.tvText.text = item.text
        holder.ivCheck.visibility = if (item.isDetails) View.GONE else View.VISIBLE
        // A row is ticked if the response marks it as voted or the manager has it selected
        // locally.
        val isChecked = item.isVoted || manager.isChecked(item.optionIndex)
        holder.ivCheck.setImageResource(when {
            item.isMultichoice && isChecked -> android.R.drawable.checkbox_on_background
            item.isMultichoice -> android.R.drawable.checkbox_off_background
            isChecked -> android.R.drawable.radiobutton_on_background
            else -> android.R.drawable.radiobutton_off_background
        })
        // The details case is checked before manager.isVoted, so the results screen shows a plural
        // vote count instead of a percentage.
        when {
            item.isDetails -> {
                holder.tvVotes.visibility = View.VISIBLE
                holder.tvVotes.text = context.resources.getQuantityString(
                        R.plurals.publications_votes_count, item.votesCount, item.votesCount)
            }
            manager.isVoted -> {
                holder.tvVotes.visibility = View.VISIBLE
                val total = manager.votesCount
                // Integer division truncates, so 1 vote of 3 shows 33%. A zero total shows 0%
                // instead of dividing by zero.
                holder.tvVotes.text = "${if (total == 0) 0 else item.votesCount * 100 / total}%"
            }
            else -> holder.tvVotes.visibility = View.GONE
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var option: Option? = null
        val ivCheck: ImageView = itemView.findViewById(R.id.ivCheck)
        val tvText: TextView = itemView.findViewById(R.id.tvText)
        val tvVotes: TextView = itemView.findViewById(R.id.tvVotes)
    }
}
