/*
 * Renders a Resource row with its title and a type label that is set to empty. The click listener
 * is attached once when the holder is created and reports only the adapter position to the
 * supplied lambda, so the caller looks up the item itself.
 */
package ru.brivavia.references.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.domain.files.Resource

class ResourceDelegate(
        context: Context,
        private val onItemClickListener: ((Int) -> Unit)
) : AbsListItemAdapterDelegate<Resource, Any, ResourceDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Claims only Resource items in the shared list of Any.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Resource

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_resources, parent, false)
        return Holder(view).apply {
            // The position is read at click time, not at bind time, so it follows items that have
            // moved; it is NO_POSITION when the holder is no longer bound, and the listener must
            // handle that.
            itemView.onClick { onItemClickListener.invoke(bindingAdapterPosition) }
        }
    }

    override fun onBindViewHolder(item: Resource, viewHolder: Holder, payloads: MutableList<Any>) {
        viewHolder.apply {
            tvTitle.text = item.title
            // Set to an empty string on every bind, so a recycled holder shows no earlier text in
            // the type label.
            tvType.text = ""
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvType: TextView = view.findViewById(R.id.tvType)
    }
}
