/*
 * Renders attached wiki articles in an Any-typed publication list, handling only
 * AttachedWikiesShort items. Each bind shows the article name and its short text, minus one
 * trailing newline. A click reports the row's current adapter position, which the owner maps back
 * to the article.
 */
package ru.brivavia.publications.publication.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.domain.publications.AttachedWikiesShort

class WikiDelegate(
    val context: Context,
    val callback: (Int) -> Unit
) : AbsListItemAdapterDelegate<AttachedWikiesShort, Any, WikiDelegate.Holder>() {

    private var inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is AttachedWikiesShort

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_publication_wiki, parent, false))
        holder.itemView.onClick {
            // Read at click time; it is RecyclerView.NO_POSITION (-1) if the holder is no longer
            // bound.
            callback.invoke(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(wiki: AttachedWikiesShort, holder: Holder, payloads: MutableList<Any>) {
        // отображаем короткое превью текста wiki-статьи

        //  обрезаем последний символ, если это символ новой строки "\n"
        val cuttedPreview = if (wiki.bodyShortText.endsWith("\n")) {
            // Only one trailing "\n" is removed: "text\n\n" becomes "text\n", a text ending in
            // "\r\n" keeps its "\r", and an empty string is left unchanged.
            wiki.bodyShortText.substring(0, wiki.bodyShortText.length - 1)
        } else wiki.bodyShortText

        holder.tvWikiPreview.text = cuttedPreview

        // название wiki-статьи
        holder.tvWikiName.text = wiki.name
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvWikiName: TextView = itemView.findViewById(R.id.tvWikiName)
        val tvWikiPreview: TextView = itemView.findViewById(R.id.tvWikiPreview)
    }
}
