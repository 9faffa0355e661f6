/*
 * Shows group search results with the first match of the current query coloured in each title. The
 * owner passes the query and the results together through replaceAll(String, List), which stores
 * the query for onBindViewHolder. Taps are forwarded to callback as adapter positions, so looking
 * up the tapped item is left to the caller.
 */
package ru.brivavia.group.list

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.base.BaseAdapter
import ru.brivavia.data.network.ImageLoader
import java.util.Locale

class SearchViewAdapter(context: Context, val callback: (position: Int) -> Unit) : BaseAdapter<GroupViewModel, SearchViewAdapter.Holder>() {

    internal var inflater: LayoutInflater = LayoutInflater.from(context)

    private val searchTextColor: Int = ContextCompat.getColor(context, R.color.dark_text_primary)

    private var searchText = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.item_group_search, parent, false)
        val holder = Holder(view)
        // The position is read at click time, not at bind time, so it reflects any later inserts
        // or removals.
        holder.itemView.onClick {
            callback(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = items[position]
        ImageLoader.loadAsCircular(holder.ivAvatar, model.imageUrl, R.drawable.ic_placeholder_group)

        model.title?.let {  title ->
            val spannable = SpannableString(title).apply {
                // For query "ab" and title "Cabin", indexOf returns 1 and the span covers indices
                // 1 to 3. An empty query returns 0 and gives a zero-length span, so nothing is
                // coloured.
                title.indexOf(searchText, ignoreCase = true).let { i ->
                    if (i > -1) {
                        setSpan(ForegroundColorSpan(searchTextColor), i, i + searchText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            holder.tvTitle.text = spannable
        } ?: run {
            holder.tvTitle.text = model.title
        }
    }

    fun replaceAll(searchText: String, items: List<GroupViewModel>) {
        // The query is stored lowercased; bind matches it against the title ignoring case.
        this.searchText = searchText.lowercase(Locale.ROOT)
        this.replaceAll(items)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(ru.brivavia.app.R.id.ivAvatar)
        val tvTitle: TextView = view.findViewById(ru.brivavia.app.R.id.tvTitle)
    }
}
