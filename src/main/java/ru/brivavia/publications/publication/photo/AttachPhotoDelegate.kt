/*
 * Renders each String item of the shared DelegationAdapter as a square photo cell and holds the
 * multi-selection. Tapping a cell toggles its path in selectedPhotos, flips the checkbox and
 * reports the new count through callback. Binding sets the checkbox from selectedPhotos, so
 * recycled cells show the state of the path they now display.
 */
package ru.brivavia.publications.publication.photo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.getScreenWidth
import ru.brivavia.data.network.ImageLoader

class AttachPhotoDelegate(
    context: Context,
    countColumns: Int,
    private val adapter: DelegationAdapter,
    private val callback: (countChecked: Int) -> Unit
) : AbsListItemAdapterDelegate<String, Any, AttachPhotoDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * For example, a 1080px-wide screen with 3 columns gives 360px cells; integer division drops
     * any remainder.
     */
    private var size: Int = getScreenWidth(context) / countColumns
    /**
     * Paths are kept in tap order, and the activity returns this list as it is. For a duplicated
     * path, remove drops only the first match, while contains checks every cell showing it.
     */
    internal val selectedPhotos = arrayListOf<String>()

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean = item is String

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        return Holder(
            inflater.inflate(
                R.layout.item_attach_photo,
                parent,
                false
            ),
            size
        ).apply {
            itemView.onClick {
                val isChecked = cbCheckIcon.isChecked
                // The item is looked up at click time because the holder is reused for different
                // positions.
                val item = adapter.getItem(bindingAdapterPosition) as String
                if (isChecked) {
                    selectedPhotos.remove(item)
                } else {
                    selectedPhotos.add(item)
                }
                cbCheckIcon.isChecked = !isChecked
                callback(selectedPhotos.size)
            }
        }
    }

    override fun onBindViewHolder(item: String, holder: Holder, payloads: List<Any>) {
        ImageLoader.load(holder.ivImage, item)
        holder.cbCheckIcon.isChecked = selectedPhotos.contains(item)
    }

    class Holder(itemView: View, size: Int) : RecyclerView.ViewHolder(itemView) {

        val ivImage: ImageView = itemView.findViewById<View>(R.id.ivImage) as ImageView
        val cbCheckIcon: CheckBox = itemView.findViewById<View>(R.id.cbCheckIcon) as CheckBox

        init {
            invalidateViewSize(itemView, size)
        }

        /**
         * Replaces the inflated layout size with a fixed square so that each row has exactly
         * countColumns cells across the screen width.
         */
        private fun invalidateViewSize(view: View, size: Int) {
            val layoutParams = view.layoutParams
            layoutParams.height = size
            layoutParams.width = size
            view.layoutParams = layoutParams
            view.requestLayout()
        }
    }
}
