/*
 * Each RecyclerView callback goes to the delegates manager together with the items list. The view
 * type, holder creation and binding of a position are therefore settled by the delegate that
 * accepts that item.
 */
package ru.brivavia.base.pagination.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

/**
 * A RecyclerView adapter whose rows are drawn by the delegates added to [delegatesManager], each
 * taking the items it is for.
 */
open class DelegationAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val delegatesManager = AdapterDelegatesManager<List<T>>()

    val items: MutableList<T> = ArrayList()

    fun addAll(items: List<T>) {
        // Inserted items take positions from the old size onward. For example, adding three items
        // to a list of five notifies positions 5 to 7.
        val start = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    override fun getItemCount() = items.size

    /**
     * Without a fallback delegate, the manager throws for an item that no delegate accepts.
     */
    override fun getItemViewType(position: Int) = delegatesManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        delegatesManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        delegatesManager.onBindViewHolder(items, position, holder)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) =
        delegatesManager.onBindViewHolder(items, position, holder, payloads)
}
