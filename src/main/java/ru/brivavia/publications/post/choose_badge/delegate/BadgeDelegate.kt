/*
 * Renders each RewardForSend entry of a mixed RecyclerView list as a badge card, with its title, a
 * circular icon, an optional currency amount and an availability counter. The delegate inflates
 * one layout per holder, attaches the click listener once there, and refills the cached views on
 * every bind. The single bitmap passed in is shared as the currency icon of every card. A click
 * reports only the adapter position, so the callback owner has to map it back to its own list.
 */
package ru.brivavia.publications.post.choose_badge.delegate

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.rewards.RewardForSend

import timber.log.Timber

class BadgeDelegate(
    val context: Context,
    val image: Bitmap?,
    val callback: (Int) -> Unit
) : AbsListItemAdapterDelegate<RewardForSend, Any, BadgeDelegate.Holder>() {

    private var inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is RewardForSend

    override fun onCreateViewHolder(parent: ViewGroup): Holder =
        Holder(
            inflater.inflate(R.layout.item_reward_for_send, parent, false)
        ).apply {
            itemView.onClick {
                // The position is read when the click happens rather than when the holder is
                // created, so recycled holders report their current row. It can be
                // RecyclerView.NO_POSITION (-1) while the item is being removed.
                callback.invoke(bindingAdapterPosition)
            }
        }

    override fun onBindViewHolder(
        item: RewardForSend,
        holder: Holder,
        payloads: MutableList<Any>
    ) {
        holder.tvTitle.text = item.title
        // The currency block is hidden when there is no accrual or it is zero
        if (item.accrualCurrency != null && item.accrualCurrency != 0) {
            holder.llCurrency.visibility = View.VISIBLE
            holder.tvCurrency.text = item.accrualCurrency.toString()
            // Any item with a non-zero accrual requires the bitmap to be non-null; otherwise this
            // throws.
            holder.ivCurrency.setImageBitmap(image!!)
        } else holder.llCurrency.visibility = View.GONE
        // The placeholder is shown while largeIcon loads or when it cannot be loaded.
        ImageLoader.loadAsCircular(
            holder.ivBadge,
            item.largeIcon,
            R.drawable.im_group_placeholder
        )
        Timber.i("Item amount: ${item.availableAmount}")
        // A value of 0 or 1 hides the counter, 2 to 9 is shown as is (for example 5 gives "5"),
        // and any other value, such as 12, is shown as "9+".
        when (item.availableAmount) {
            in 0..1 -> holder.rlCount.visibility = View.GONE
            in 2..9 -> {
                holder.rlCount.visibility = View.VISIBLE
                holder.tvCount.text = item.availableAmount.toString()
            }
            else -> {
                holder.rlCount.visibility = View.VISIBLE
                holder.tvCount.text = "9+"
            }
        }
    }

    class Holder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        val rlCount: RelativeLayout = containerView.findViewById(R.id.rlCount)
        val tvCount: TextView = containerView.findViewById(R.id.tvCount)
        val ivBadge: ImageView = containerView.findViewById(R.id.ivBadge)
        val llCurrency: LinearLayout = containerView.findViewById(R.id.llCurrency)
        val tvTitle: TextView = containerView.findViewById(R.id.tvTitle)
        val tvCurrency: TextView = containerView.findViewById(R.id.tvCurrency)
        val ivCurrency: ImageView = containerView.findViewById(R.id.ivCurrency)
    }
}
