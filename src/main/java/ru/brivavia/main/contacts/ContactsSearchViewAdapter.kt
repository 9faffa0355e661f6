/*
 * Shows user search results as rows with a circular avatar and a name in which the first
 * case-insensitive match of the query is coloured. Callers set the query and the list together
 * through replaceAll(searchText, items), which stores the lowercased query and then passes the
 * list to the base adapter's replaceAll. onBindViewHolder reads both values. Row taps report the
 * holder's current position to the callback.
 */
package ru.brivavia.main.contacts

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
import java.util.Locale
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.base.BaseAdapter
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.users.User

class ContactsSearchViewAdapter(context: Context, private val callback: (position: Int) -> Unit)
    : BaseAdapter<User, ContactsSearchViewAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(ru.brivavia.app.R.id.ivAvatar)
        val tvName: TextView = view.findViewById(ru.brivavia.app.R.id.tvName)
    }

    /**
     * Created once from the constructor context and reused to inflate every row.
     */
    internal var inflater: LayoutInflater = LayoutInflater.from(context)

    private val searchTextColor = ContextCompat.getColor(context, R.color.dark_text_primary)
    private var searchText = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.item_contact_search, parent, false)
        return Holder(view).apply {
            itemView.onClick {
                // The position is read at tap time, not when the holder is created, because
                // holders are reused for other positions.
                callback(bindingAdapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val contact = items[position]

        ImageLoader.loadAsCircular(
            holder.ivAvatar,
            contact.avatar?.thumbX2,
            R.drawable.bg_members_placeholder
        )

        val name = contact.fullName

        // Highlight the first case-insensitive match of the search text in the name
        holder.tvName.text = SpannableString(name).apply {
            // Compared ignoring case, so "pet" in "Ivan Petrov" gives startIndex 5 and colours
            // characters 5 to 8.
            val startIndex = name.indexOf(searchText, ignoreCase = true)

            // indexOf returns -1 when the query does not occur in the name, so the name is left
            // unstyled.
            if (startIndex > -1) {
                setSpan(
                    ForegroundColorSpan(searchTextColor),
                    startIndex, startIndex + searchText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    fun replaceAll(searchText: String, items: List<User>) {
        // The query is stored before the list is replaced, so rows bound for the new items are
        // highlighted against the new query.
        this.searchText = searchText.lowercase(Locale.ROOT)
        replaceAll(items)
    }
}
