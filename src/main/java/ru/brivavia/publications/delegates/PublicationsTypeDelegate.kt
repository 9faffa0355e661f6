/*
 * Adapter delegate for PublicationsType entries in the publications list. Each entry is shown as a
 * label with a new-post control. Clicks on the label or the control hand the clicked View to
 * callback or callbackNewPost. Because the callbacks get the view and not a position, callers that
 * need the row must work it out from the view themselves.
 */
package ru.brivavia.publications.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.brivavia.publications.PublicationsType
import ru.cherkizovo.R

class PublicationsTypeDelegate(
        val context: Context,
        val callback: (v: View) -> Unit,
        val callbackNewPost: (v: View) -> Unit
) : AbsListItemAdapterDelegate<PublicationsType, Any, PublicationsTypeDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Any other item type is left for the remaining delegates.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is PublicationsType
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_publication_type, parent, false)

        val holder = Holder(view)

        // The listeners are bound at creation and not in onBindViewHolder, so each holder gets
        // exactly one of each, and neither depends on the bound item.
        holder.tvName.onClick {
            callback(it!!)
        }

        holder.btnNewPost.onClick {
            callbackNewPost(it!!)
        }

        return holder
    }

    override fun onBindViewHolder(item: PublicationsType, holder: Holder, payloads: MutableList<Any>) {
        // The label is whatever PublicationsType.toString returns.
        holder.tvName.text = item.toString()
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById(R.id.tvName) as TextView
        val btnNewPost = itemView.findViewById(R.id.btnNewPost) as ConstraintLayout
    }


}
