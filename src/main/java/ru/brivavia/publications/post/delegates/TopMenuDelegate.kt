package ru.brivavia.publications.post.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.onClick

import ru.cherkizovo.R

class TopMenuDelegate(
    val context: Context,
    val callback: (Int) -> Unit
) : AbsListItemAdapterDelegate<TopMenuItem, Any, TopMenuDelegate.Holder>() {

    private var inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is TopMenuItem

    override fun onCreateViewHolder(parent: ViewGroup): Holder =
        Holder(
            inflater.inflate(R.layout.item_menu_edit_post, parent, false)
        ).apply {
            itemView.onClick {
                // The position is read at click time, so it reflects moves; during removal it may
                // be NO_POSITION (-1).
                callback.invoke(this.bindingAdapterPosition)
            }
        }

    override fun onBindViewHolder(item: TopMenuItem, holder: Holder, payloads: MutableList<Any>) {
        // The label is either a literal string or a string resource id
        when (item.text) {
            is String -> holder.tvName.text = item.text
            is Int -> holder.tvName.setText(item.text)
        }
        // icon is a drawable resource id, set directly.
        holder.ivIcon.setImageResource(item.icon)
        // An inactive button collapses to just its icon, because GONE also removes the label's and
        // bar's space from the layout.
        when (item.isActive) {
            true -> {
                holder.tvName.visibility = View.VISIBLE
                holder.bottomBar.visibility = View.VISIBLE
            }
            false -> {
                holder.tvName.visibility = View.GONE
                holder.bottomBar.visibility = View.GONE
            }
        }

        // The drawable is built on every bind so each bar gets its item's tint. The !! throws if
        // the selector resource cannot be loaded.
        val drawable = DrawableCompat.wrap(
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.background_big_button_selector)!!
        )
        // item.color holds a colour resource id and is resolved through the delegate's own
        // context.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, item.color))
        holder.bottomBar.backgroundDrawable = drawable
    }

    class Holder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        val tvName: TextView = containerView.findViewById(R.id.buttonNewPostText)
        val ivIcon: ImageView = containerView.findViewById(R.id.buttonNewPostIcon)
        val bottomBar: View = containerView.findViewById(R.id.buttonNewPostView)
        val buttonNewPost: RelativeLayout = containerView.findViewById(R.id.buttonNewPost)
    }
}
