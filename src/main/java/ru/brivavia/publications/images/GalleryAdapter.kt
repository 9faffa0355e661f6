package ru.brivavia.publications.images

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.cherkizovo.R
import ru.brivavia.publications.images.objects.Item

/**
 * Shows the pictures laid out in rows by objects.getItems: in a GridLayoutManager using
 * [spanSizeLookup], each [Item] takes its own number of columns.
 */
class GalleryAdapter(private val items: List<Item>) : RecyclerView.Adapter<GalleryAdapter.Holder>() {

    val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = items[position].columns
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_publication_attachment_image, parent, false)
        // The width comes from the item's columns, not from the layout.
        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.ivImage.setImageBitmap(items[position].bitmap)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
    }
}
