/*
 * Renders a publication's likes row for a list whose items are typed as Any, and handles only Item
 * instances. Each holder is inflated once, and two no-argument click callbacks are wired to its
 * name and "others" views at creation. Each bind then shows one user's full name and hides or
 * shows the extra block by like count. The callbacks get no position or item, so the owner must
 * already know which publication the row belongs to.
 */
package ru.brivavia.publications.publication.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.domain.publications.Post

class LikesViewerDelegate(
    context: Context,
    private val callbackFirst: () -> Unit,
    private val callbackOthers: () -> Unit
) : AbsListItemAdapterDelegate<LikesViewerDelegate.Item, Any, LikesViewerDelegate.Holder>() {

    private var inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Item

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_publication_likes, parent, false))
        holder.run {
            // Listeners are attached per created holder, not per bind, so recycled holders never
            // gain duplicate listeners.
            tvRandomGuy.onClick { callbackFirst.invoke() }
            tvOtherGuys.onClick { callbackOthers.invoke() }
        }
        return holder
    }

    override fun onBindViewHolder(item: Item, holder: Holder, payloads: MutableList<Any>) {
        // если пользователь не один, то показываем полный вид блока
        item.count.apply {
            when {
                // Only a count of 2 or more shows the block; 1, 0 or a negative count hides it,
                // e.g. count 3 gives VISIBLE and count 1 gives GONE. Both branches set visibility
                // because a recycled holder keeps its previous state.
                this > 1 -> holder.llManyLiked.visibility = View.VISIBLE
                else -> holder.llManyLiked.visibility = View.GONE
            }
        }
        holder.tvRandomGuy.text = item.user.fullName
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRandomGuy: TextView = itemView.findViewById(R.id.tvRandomGuy)
        val tvOtherGuys: TextView = itemView.findViewById(R.id.tvOtherGuys)
        val llManyLiked: LinearLayout = itemView.findViewById(R.id.llManyLiked)
    }

    /**
     * count is compared as a Long against 1; user only supplies the name for tvRandomGuy.
     */
    class Item(val user: Post.UserShortInfo, val count: Long)
}
