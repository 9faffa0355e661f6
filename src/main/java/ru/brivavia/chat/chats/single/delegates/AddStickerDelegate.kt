/*
 * Renders the add-sticker row of a list. It claims only AddStickerItem items, inflates a fixed
 * layout and reports clicks through the callback. Binding does nothing because the row shows no
 * item data.
 */
package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.cherkizovo.R
import ru.brivavia.base.pagination.chat.AbstractAdapterDelegate

class AddStickerDelegate(context: Context, private val callback: (Int, Int) -> Unit) :
    AbstractAdapterDelegate<AddStickerItem, Any, AddStickerDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean =
        item is AddStickerItem

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_sticker_add, parent, false)
        return Holder(view).apply {
            itemView.setOnClickListener {
                // The position is read at click time, so it follows item moves; it is NO_POSITION
                // if the holder no longer belongs to an adapter.
                callback.invoke(it.id, bindingAdapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: Holder, item: AddStickerItem, payloads: List<Any>) {
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
