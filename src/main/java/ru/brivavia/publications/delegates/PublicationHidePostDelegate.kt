/*
 * Adapter delegate for posts the user has hidden. It claims only Post items with isHidden set and
 * shows a text that names the author. Two buttons pass the row's adapter position to
 * hideAllUserPublications or cancelHide, and the owner of those lambdas decides what each does.
 */
package ru.brivavia.publications.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.brivavia.domain.publications.Post
import ru.cherkizovo.R

class PublicationHidePostDelegate(
        val context: Context,
        val hideAllUserPublications: (Int) -> Unit,
        val cancelHide: (Int) -> Unit
) : AbsListItemAdapterDelegate<Post, Any, PublicationHidePostDelegate.Holder>() {

    /**
     * Created once from the context and reused for every holder this delegate inflates.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var hiddenPost: Post? = null

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean  {
        // Remembers the last checked post.
        hiddenPost = item as? Post
        // A visible Post or a non-Post item falls through to the other delegates. A non-Post item
        // also leaves hiddenPost null.
        return item is Post && item.isHidden
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_publication_hide, parent, false)
        return Holder(view).apply {
            // Listeners are attached once per holder and read bindingAdapterPosition when clicked,
            // so they stay correct after the holder is rebound to another row.
            hidePostByUser.onClick { hideAllUserPublications(bindingAdapterPosition) }
            postHideCancel.onClick { cancelHide(bindingAdapterPosition) }
        }
    }

    override fun onBindViewHolder(item: Post, holder: Holder, payloads: MutableList<Any>) {
        // A post without an author passes null as the format argument.
        holder.postHidden.text = context.getString(R.string.publication_hide_user_post, item.author?.fullName)
    }

    class Holder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
        val postHidden: TextView = itemView.findViewById(R.id.hidePostByUser) as TextView
        val hidePostByUser: Button = itemView.findViewById(R.id.hidePostByUser) as Button
        val postHideCancel: Button = itemView.findViewById(R.id.postHideCancel) as Button
    }
}
