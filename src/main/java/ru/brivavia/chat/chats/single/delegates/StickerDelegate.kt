/*
 * Shows one sticker of the sticker panel as an image and reports the chosen sticker on tap. Each
 * holder remembers its bound sticker, so the single click listener set up when the holder is
 * created sends the sticker shown at tap time.
 */
package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import ru.cherkizovo.R
import ru.brivavia.base.pagination.chat.AbstractAdapterDelegate
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.messenger.Sticker

/**
 * A sticker of the sticker panel; a tap sends it.
 */
class StickerDelegate(context: Context, private val onClick: (Sticker) -> Unit) :
    AbstractAdapterDelegate<Sticker, Any, StickerDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Claims every Sticker in the list and nothing else.
     */
    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean = item is Sticker

    /**
     * The root of item_sticker is cast to ImageView, which is the holder's image. The click
     * listener is attached once per holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_sticker, parent, false) as ImageView).apply {
            // A tap before the first bind finds no sticker and does nothing.
            itemView.setOnClickListener { sticker?.let(onClick) }
        }

    override fun onBindViewHolder(holder: Holder, item: Sticker, payloads: List<Any>) {
        // Stored before loading, so a tap during the image load already sends this sticker.
        holder.sticker = item
        // Loaded through the shared ImageLoader with null as the third argument.
        ImageLoader.loadWithTokenAndThumbnail(holder.image, item.imageUrl, null)
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image) {
        /**
         * Null only until the first bind.
         */
        var sticker: Sticker? = null
    }
}
