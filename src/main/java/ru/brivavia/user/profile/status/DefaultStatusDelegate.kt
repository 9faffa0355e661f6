/*
 * Renders a DefaultStatus item as its icon and title texts, and reports a tap on the row to the
 * callback as the holder's adapter position. The listener is attached once, when the holder is
 * created, so it reads the position at tap time instead of holding on to a bound item.
 */
package ru.brivavia.user.profile.status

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

class DefaultStatusDelegate(
    val context: Context,
    val callback: (Int) -> Unit
) : AbsListItemAdapterDelegate<DefaultStatus, Any, DefaultStatusDelegate.Holder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is DefaultStatus

    override fun onCreateViewHolder(parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_default_status, parent, false)).apply {
            llBase.onClick {
                // The position can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed or changed, so the receiver has to check it, as the activity's getOrNull
                // does.
                callback.invoke(bindingAdapterPosition)
            }
        }

    override fun onBindViewHolder(item: DefaultStatus, holder: Holder, payloads: MutableList<Any>) {
        holder.tvTitle.text = item.text
        holder.tvIcon.text = item.icon
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<View>(R.id.tvTitle) as TextView
        val tvIcon = itemView.findViewById<View>(R.id.tvIcon) as TextView
        val llBase = itemView.findViewById<View>(R.id.llBase) as LinearLayout
    }
}
