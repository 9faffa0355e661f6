package ru.brivavia.base.pagination

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import ru.cherkizovo.R

/**
 * Draws the progress row that [InfiniteScrollListener.showProgressIndicator] puts at the end of a
 * list while the next page loads.
 */
class LoadMoreDelegate : AbsListItemAdapterDelegate<LoadMoreDelegate.Item, Any, LoadMoreDelegate.Holder>() {

    object Item

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item === Item

    override fun onCreateViewHolder(parent: ViewGroup) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_load_more, parent, false))

    override fun onBindViewHolder(item: Item, holder: Holder, payloads: MutableList<Any>) {}

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
