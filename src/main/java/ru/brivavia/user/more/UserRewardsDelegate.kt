/*
 * Adapter delegate for a list of mixed items that claims only User.Badge entries. Each badge is
 * shown as a circular award image plus a count overlay when the count is two or more. The click
 * listener is attached once per holder at creation and reports the holder's current adapter
 * position. The two overlay drawables are loaded once in the constructor and reused on every bind.
 */
package ru.brivavia.user.more

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import org.jetbrains.anko.image
import ru.cherkizovo.R
import ru.brivavia.base.extensions.ViewCompatUtils
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.users.User

class UserRewardsDelegate(
    context: Context,
    val itemClickListener: (position: Int) -> Unit
) : AbsListItemAdapterDelegate<User.Badge, Any, UserRewardsDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Background for counts above nine, where the number needs more room.
     */
    private val imageAmountWide = ContextCompat.getDrawable(context, R.drawable.im_profile_award_amount_wide)
    private val imageAmount = ContextCompat.getDrawable(context, R.drawable.im_profile_award_amount)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is User.Badge
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_user_award, parent, false)
        val holder = Holder(view)
        val delayMs = ViewCompatUtils.DEFAULT_DELAY_MS
        // Ignores repeated clicks until the delay has passed
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    // Position is read at click time, not at creation, so it stays correct after
                    // the holder is reused.
                    itemClickListener(holder.bindingAdapterPosition)
                    // Re-enables clicks after the delay through the view's message queue, and taps
                    // in between are dropped.
                    view.postDelayed({ notClicked = true }, delayMs)
                }
            }
        })
        return holder
    }

    override fun onBindViewHolder(item: User.Badge, holder: Holder, payloads: MutableList<Any>) {
        ImageLoader.loadAsCircular(holder.ivAward, item.imageUrl, R.drawable.im_group_placeholder)

        // A count of 0 or 1 hides the overlay. A count of 5 uses the normal image, and 12 uses the
        // wide one and shows "12".
        if (item.count < 2) {
            // Visibility is set on every bind because a recycled holder may still be VISIBLE from
            // an earlier badge.
            holder.ivAwardAmount.visibility = View.GONE
            holder.tvAmount.visibility = View.GONE
        } else {
            holder.ivAwardAmount.visibility = View.VISIBLE
            holder.tvAmount.visibility = View.VISIBLE
            holder.ivAwardAmount.image = if (item.count > 9) imageAmountWide else imageAmount
            holder.tvAmount.text = item.count.toString()
        }
    }


    /**
     * Looks up the three views once per holder so binds avoid repeated findViewById calls.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAward: ImageView = itemView.findViewById(R.id.ivAward)
        val ivAwardAmount: ImageView = itemView.findViewById(R.id.ivAwardAmount)
        val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
    }

}
