/*
 * Renders the row that loads earlier comments, in an Any-typed list, handling only Item instances.
 * Creation installs a throttled click listener that reports the row's adapter position, and
 * binding swaps the label for a progress bar while the item is loading. The owner is expected to
 * replace the Item with a loading one and later a non-loading one, since bind only reads
 * isLoading.
 */
package ru.brivavia.publications.publication.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R
import ru.brivavia.base.extensions.ViewCompatUtils

class ShowPrevCommentsDelegate(
    context: Context,
    private val callback: (Int) -> Unit
) : AbsListItemAdapterDelegate<ShowPrevCommentsDelegate.Item, Any, ShowPrevCommentsDelegate.Holder>() {

    private var inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Item

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_show_prev_comments, parent, false))
        // Same delay for every holder; its value comes from ViewCompatUtils.
        val delayMs = ViewCompatUtils.DEFAULT_DELAY_MS
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            // ignores repeated clicks until the delay has passed
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    // Cleared before the callback runs, so a click triggered during the callback
                    // is ignored too.
                    notClicked = false
                    callback.invoke(holder.bindingAdapterPosition)
                    // Re-enabling is posted on the clicked view, after the callback has run.
                    view.postDelayed({ notClicked = true }, delayMs)
                }
            }
        })
        return holder
    }

    override fun onBindViewHolder(item: Item, holder: Holder, payloads: MutableList<Any>) {
        // Exactly one of the label and the progress bar is visible at any time. Both are set on
        // every bind because holders are recycled.
        if (item.isLoading) {
            holder.tvShowPrevComments.visibility = View.GONE
            holder.pbMoreComments.visibility = View.VISIBLE
        } else {
            holder.tvShowPrevComments.visibility = View.VISIBLE
            holder.pbMoreComments.visibility = View.GONE
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvShowPrevComments: TextView = itemView.findViewById(R.id.tvShowPrevComments)
        val pbMoreComments: ProgressBar = itemView.findViewById(R.id.pbMoreComments)
    }

    /**
     * A default Item (isLoading false) shows the clickable label.
     */
    class Item(
        val isLoading: Boolean = false
    )
}
