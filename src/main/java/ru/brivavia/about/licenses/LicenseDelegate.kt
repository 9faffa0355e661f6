/*
 * Shows one license entry in a delegated RecyclerView list and reports taps on it through the
 * callback as an adapter position. Both the row view and its llBase layout forward clicks, and the
 * activity that owns the adapter turns that position back into a License.
 */
package ru.brivavia.about.licenses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R

class LicenseDelegate(
    context: Context,
    private val callback: (position: Int) -> Unit
) : AbsListItemAdapterDelegate<License, Any, LicenseDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is License

    /**
     * The listener reads bindingAdapterPosition when the tap happens, not when the holder is
     * created, so a recycled holder reports the item it currently shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_license, parent, false)).apply {
            itemView.onClick {
                callback(bindingAdapterPosition)
            }
        }
    }

    override fun onBindViewHolder(user: License, holder: Holder, payloads: List<Any>) {
        holder.tvText.text = user.text
        holder.tvTitle.text = user.title
        // A listener is set again on each bind, on the inner layout as well as on the row, and
        // both lead to the same callback.
        holder.llBase.onClick {
            callback(holder.bindingAdapterPosition)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvText: TextView = itemView.findViewById(R.id.tvDescription)
        val llBase: LinearLayout = itemView.findViewById(R.id.llBase)
    }
}
