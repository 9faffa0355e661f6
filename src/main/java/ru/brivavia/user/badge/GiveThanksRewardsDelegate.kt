/*
 * Draws each RewardForSend as a list cell in an adapter-delegate list, with the badge icon, the
 * title, an optional count bubble and a check mark. The owning code sets selectedBadgeId, and a
 * cell shows as selected only when its item id matches, so a changed selection appears only after
 * the affected cells are rebound. Taps pass the cell's adapter position to callback, with repeat
 * taps held back on each cell for a delay. The count bubble has a narrow background for amounts 2
 * to 9 and a wide one for larger amounts.
 */
package ru.brivavia.user.badge

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.setImage

import ru.cherkizovo.R
import ru.brivavia.base.extensions.ViewCompatUtils
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.rewards.RewardForSend

import timber.log.Timber

class GiveThanksRewardsDelegate(
    context: Context,
    private val callback: (position: Int) -> Unit
) : AbsListItemAdapterDelegate<RewardForSend, Any, GiveThanksRewardsDelegate.Holder>() {

    /**
     * -1 means no badge is selected, and binding compares each item's id against this value.
     */
    internal var selectedBadgeId = -1L
    /**
     * Count-bubble backgrounds are loaded once per delegate and shared by all cells. ContextCompat
     * can return null for either one.
     */
    private val imageAmountWide: Drawable? = ContextCompat.getDrawable(context, R.drawable.im_profile_award_amount_wide)
    private val imageAmount: Drawable? = ContextCompat.getDrawable(context, R.drawable.im_profile_award_amount)
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is RewardForSend
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_give_thanks_reward, parent, false))

        with(holder) {
            val delayMs = ViewCompatUtils.DEFAULT_DELAY_MS
            // Ignores repeated clicks until the delay has passed
            itemView.setOnClickListener(object : View.OnClickListener {
                // The listener is created once per view holder, so this flag holds back taps on
                // each cell separately and keeps its state when the holder is rebound to another
                // item.
                private var notClicked = true

                override fun onClick(view: View) {
                    if (notClicked) {
                        notClicked = false
                        // The position is read at tap time, so it reflects any moves since
                        // binding. It is passed on unchecked.
                        callback(bindingAdapterPosition)
                        // The flag is reset on the view's message queue after delayMs, so a second
                        // tap that comes before then is dropped.
                        view.postDelayed({
                            notClicked = true
                        }, delayMs)
                    }
                }

            })
        }
        return holder
    }

    override fun onBindViewHolder(item: RewardForSend, holder: Holder, payloads: MutableList<Any>) {

        // Both branches set visibility and colour because a recycled holder keeps the state of the
        // item it showed before.
        if (item.id == selectedBadgeId) {
            holder.ivAwardChecked.visibility = View.VISIBLE
            changeTextColor(holder.tvBadgeTitle, R.color.accent)
        } else {
            holder.ivAwardChecked.visibility = View.GONE
            changeTextColor(holder.tvBadgeTitle, R.color.text_secondary_dark)
        }

        ImageLoader.loadAsCircular(holder.ivAward, item.largeIcon, R.drawable.im_group_placeholder)
        Timber.i("Item amount: ${item.availableAmount}")
        // For example, amount 1 hides the bubble, 5 uses the narrow background and 12 uses the
        // wide one.
        when(item.availableAmount) {
            in 0..1 -> {
                holder.ivAwardAmount.visibility = View.GONE
                holder.tvAmount.visibility = View.GONE
            }
            in 2..9 -> {
                holder.ivAwardAmount.setImage(imageAmount)
                showAmount(holder, item)
            }
            else -> {
                holder.ivAwardAmount.setImage(imageAmountWide)
                showAmount(holder, item)
            }
        }

        with(holder.tvBadgeTitle) {
            text = item.title
        }
    }

    private fun changeTextColor(tv: TextView, color: Int) {
        tv.setTextColor(ContextCompat.getColor(tv.context, color))
    }

    /**
     * This turns both count views back on, since the 0..1 branch may have hidden them on an
     * earlier bind of this holder.
     */
    private fun showAmount(holder: Holder, item: RewardForSend) {
        holder.tvAmount.visibility = View.VISIBLE
        holder.ivAwardAmount.visibility = View.VISIBLE
        holder.tvAmount.text = item.availableAmount.toString()
    }

    /**
     * Each child view is looked up once when the holder is created, so binding makes no
     * findViewById calls.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAward: ImageView = itemView.findViewById(R.id.ivAward)
        val ivAwardChecked: ImageView = itemView.findViewById(R.id.ivAwardChecked)
        val ivAwardAmount: ImageView = itemView.findViewById(R.id.ivAwardAmount)
        val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        val tvBadgeTitle: TextView = itemView.findViewById(R.id.tvBadgeTitle)
    }

}
