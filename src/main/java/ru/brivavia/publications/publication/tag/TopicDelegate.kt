/*
 * Adapter delegate that renders TopicViewModel rows in a DelegationAdapter, showing only the
 * title. Click handling is set up once per holder at creation. On click, the item is read back
 * from the shared adapter at the holder's current position, so clicks follow rows as they move.
 * The item is then passed to Callback, which PickTopicActivity implements.
 */
package ru.brivavia.publications.publication.tag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.base.DelegationAdapter

class TopicDelegate(
        context: Context,
        val adapter: DelegationAdapter,
        val callback: Callback
) : AbsListItemAdapterDelegate<TopicViewModel, Any, TopicDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        // Items of any other type are left to other delegates in the adapter's delegates manager.
        return item is TopicViewModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view: View = inflater.inflate(R.layout.item_topic, parent, false)
        return Holder(view).apply {
            itemView.onClick {
                // NO_POSITION means the holder is no longer bound to an adapter row, so the click
                // is ignored. The cast holds because this delegate only binds holders to
                // TopicViewModel items.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) callback.onItemClick(adapter.getItem(bindingAdapterPosition) as TopicViewModel)
            }
        }
    }

    override fun onBindViewHolder(item: TopicViewModel, viewHolder: Holder, payloads: MutableList<Any>) {
        viewHolder.tvName.text = item.title
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The TextView is looked up once, when the holder is created, rather than on every bind.
         */
        val tvName: TextView = view.findViewById(ru.brivavia.app.R.id.tvName)
    }

    interface Callback {
        fun onItemClick(item: TopicViewModel)
    }
}
