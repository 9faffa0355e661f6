/*
 * Renders a Category row in a RecyclerView as a title plus a nested list of its resources. Each
 * holder creates its own DelegationAdapter with one ResourceDelegate. The nested list is refilled
 * only when the bound category's resources differ from those already shown. Clicks in the nested
 * list are mapped back to the Resource at that position and sent to the Callback.
 */
package ru.brivavia.references.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.domain.files.Category
import ru.brivavia.domain.files.Resource

class CategoryDelegate(private val context: Context, private val callback: Callback) : AbsListItemAdapterDelegate<Category, Any, CategoryDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Claims only Category items in the shared list of Any.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Category

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_references_category, parent, false)
        val adapter = DelegationAdapter()
        val holder = Holder(view, adapter, callback)
        // Each nested list gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView.
        holder.rvResources.layoutManager = LinearLayoutManager(context)
        holder.rvResources.adapter = holder.adapter

        return holder
    }

    override fun onBindViewHolder(item: Category, viewHolder: Holder, payloads: MutableList<Any>) {
        viewHolder.apply {
            val bindedItems = adapter.items
            val newItems = item.resources
            // Refilling is skipped when the sizes match and every new item is already bound,
            // according to Resource equality. The same three resources in another order therefore
            // keep the old order, and [a, a, b] against [a, b, b] is also treated as unchanged.
            if (bindedItems.size != newItems.size || !bindedItems.containsAll(item.resources)) {
                adapter.clear()
                adapter.addAll(newItems)
            }
            tvTitle.text = item.title
        }
    }

    interface Callback {
        fun onResourceClick(resource: Resource)
    }

    class Holder(
            view: View,
            val adapter: DelegationAdapter,
            private val callback: Callback
    ) : RecyclerView.ViewHolder(view) {

        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val rvResources: RecyclerView = view.findViewById(R.id.rvResources)

        init {
            // Registered once per holder; a click reporting NO_POSITION is dropped, since there is
            // no item to look up.
            adapter.delegatesManager.addDelegate(ResourceDelegate(view.context) { position ->
                if (position != RecyclerView.NO_POSITION) callback.onResourceClick(adapter.getItem(position) as Resource)
            })
        }
    }
}
