/*
 * Renders Photolayer items in a RecyclerView. Each row shows a circular image or a "no photolayer"
 * label, plus an active or inactive marker. Taps are reported to the caller as the row's adapter
 * position, and repeated taps within a short delay are ignored.
 */
package ru.brivavia.user.settings.photo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import ru.cherkizovo.R
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.network.response.Photolayer

class PhotolayerDelegate(
    context: Context,
    private val itemClickListener: (pos: Int) -> Unit
) : AbsListItemAdapterDelegate<Photolayer, Any, PhotolayerDelegate.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPhotolayer: ImageView = itemView.findViewById(R.id.ivPhotolayer)
        val ivPhotolayerActive: ImageView = itemView.findViewById(R.id.ivActivePhotolayer)
        val ivPhotolayerInactive: ImageView = itemView.findViewById(R.id.ivInactivePhotolayer)
        val tvNoPhotolayer: TextView = itemView.findViewById(R.id.tvNoPhotolayer)
    }

    /**
     * Created once from the constructor context and reused for every row.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Photolayer
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_photolayer, parent, false)

        val holder =
            Holder(
                view
            )
        // The listener is attached once per holder, so it reads bindingAdapterPosition at click
        // time instead of keeping the position from creation. The value is
        // RecyclerView.NO_POSITION (-1) while the holder is detached from its adapter. Each holder
        // keeps its own notClicked flag.
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            // Ignores repeated clicks until the delay has passed
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    itemClickListener(holder.bindingAdapterPosition)
                    // The flag is reset after DEFAULT_DELAY_MS through the clicked view's message
                    // queue. Taps during that window are dropped.
                    view.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
                }
            }
        })

        return holder
    }

    override fun onBindViewHolder(
        item: Photolayer,
        holder: Holder,
        payloads: MutableList<Any>
    ) {
        // Holders are recycled, so both branches set the image and the label explicitly. Example:
        // a holder that last showed an image and is then bound to the empty entry has its drawable
        // cleared and the label shown.
        if (item.imageUrl != null) {
            ImageLoader.loadAsCircular(
                holder.ivPhotolayer,
                item.imageUrl,
                R.drawable.ic_photolayer_back
            )

            holder.tvNoPhotolayer.visibility = View.GONE
        }

        if (item.imageUrl == null) {
            holder.ivPhotolayer.setImageDrawable(null)
            holder.tvNoPhotolayer.visibility = View.VISIBLE
        }

        if (item.isActive) {
            holder.ivPhotolayerActive.visibility = View.VISIBLE
            holder.ivPhotolayerInactive.visibility = View.GONE
        } else if (!item.isActive) {
            holder.ivPhotolayerActive.visibility = View.GONE
            holder.ivPhotolayerInactive.visibility = View.VISIBLE
        }
    }
}
