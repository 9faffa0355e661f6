/*
 * Renders AddButton items in a RecyclerView whose list holds items of any type, and picks the
 * label from the item's isWork flag. isForViewType claims the item, onCreateViewHolder inflates a
 * holder and wires its click once, and onBindViewHolder only sets the label text. A click passes
 * the holder's current adapter position to the callback, so the owner can look up the item at that
 * position.
 */
package ru.brivavia.user.resume.delegates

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
import timber.log.Timber

class AddButtonDelegate(
        val context: Context,
        val callback: (position: Int) -> Unit
) : AbsListItemAdapterDelegate<AddButton, Any, AddButtonDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is AddButton
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_add_button, parent, false))
        // The listener is set once per holder, not on each bind, so the position is read at click
        // time. It can be RecyclerView.NO_POSITION (-1) while the holder is being removed, and the
        // callback gets that value as it is.
        holder.llBase.onClick {
            callback(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(item: AddButton, holder: Holder, payloads: MutableList<Any>) {
        Timber.i("onBindViewHolder")
        // The two branches cover both Boolean values, so every bind overwrites the label a
        // recycled holder had before.
        when {
            item.isWork -> holder.tvButton.setText(R.string.resume_add_button_work)
            !item.isWork -> holder.tvButton.setText(R.string.resume_add_button_uni)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llBase: LinearLayout = itemView.findViewById(R.id.llBase)
        val tvButton: TextView = itemView.findViewById(R.id.tvButton)
    }
}
