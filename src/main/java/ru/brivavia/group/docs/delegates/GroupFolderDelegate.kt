/*
 * Shows a document of FOLDER type as a list row with only the folder's title. isForViewType claims
 * a Doc purely by its documentType. Each inflated row gets a click listener that passes its
 * current adapter position to callback, and the caller then maps that position back to the item.
 */
package ru.brivavia.group.docs.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.files.DocumentType

class GroupFolderDelegate(context: Context, private val callback: (Int) -> Unit) :
    AbsListItemAdapterDelegate<Doc, Any, GroupFolderDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        // The is check smart-casts item to Doc, so documentType is read without an explicit cast.
        return item is Doc && item.documentType == DocumentType.FOLDER
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_group_doc_folder, parent, false)
        Holder(root).apply {
            itemView.onClick {
                // The position is taken at click time and can be RecyclerView.NO_POSITION (-1) for
                // a row that is being removed.
                callback(this.bindingAdapterPosition)
            }
            return this
        }

    }

    override fun onBindViewHolder(item: Doc, holder: Holder, payload: MutableList<Any>) {
        // Every FOLDER doc must carry a folder, because !! throws a NullPointerException while
        // binding if folder is null.
        holder.tvDocName.text = item.folder!!.title
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDocName: TextView = itemView.findViewById(R.id.tvDocName)
    }
}
