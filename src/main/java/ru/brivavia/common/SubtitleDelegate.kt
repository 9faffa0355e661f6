/*
 * Renders plain-text title rows in a RecyclerView adapter made of delegates. Any list element that
 * is a SubtitleDelegate.Item is claimed by this delegate, inflated from item_title and bound by
 * copying its text into tvTitle.
 */
package ru.brivavia.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import ru.cherkizovo.R

class SubtitleDelegate(context: Context) : AbsListItemAdapterDelegate<SubtitleDelegate.Item, Any, SubtitleDelegate.Holder>() {
    /**
     * Created once from the constructor context and reused for every row this delegate inflates.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Item
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        // attachToRoot is false, so the RecyclerView, not the inflater, adds the row to the
        // parent.
        val view = inflater.inflate(R.layout.item_title, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(title: Item, holder: Holder, payloads: MutableList<Any>) {
        holder.tvTitle.text = title.text
    }

    class Item(val text: String)

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle) as TextView
    }
}
