/*
 * Shows a document of WIKI type as a list row with the wiki's name. isForViewType claims a Doc
 * only by its documentType. Clicks send the row's adapter position, read when the click happens,
 * to callback. Binding writes the name only when the doc carries a wiki object.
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

class GroupWikiDelegate(context: Context, private val callback: (Int) -> Unit) :
    AbsListItemAdapterDelegate<Doc, Any, GroupWikiDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        // The is check smart-casts item to Doc, so any other item type is rejected before
        // documentType is read.
        return item is Doc && item.documentType == DocumentType.WIKI
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_group_doc_wiki, parent, false)
        Holder(root).apply {
            itemView.onClick {
                callback(this.bindingAdapterPosition)
            }
            return this
        }

    }

    override fun onBindViewHolder(item: Doc, holder: Holder, payload: MutableList<Any>) {
        // A WIKI doc whose wiki is null leaves the text unchanged, so a recycled holder keeps the
        // name of the row it showed before.
        item.wiki?.let {
            holder.tvWikiName.text = it.name
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvWikiName: TextView = itemView.findViewById(R.id.tvWikiName)
    }
}
