/*
 * Renders each EmailCategory as a row with a title and an icon chosen by its active flag, and
 * reports row taps to the Callback by adapter position. The click listener is attached once per
 * holder when it is created. onBindViewHolder only refreshes the title and icon each time a row is
 * bound or recycled.
 */
package ru.brivavia.user.settings.notifications.email

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.MainApp

class EmailSettingsDelegate (context: Context,
                             private val callback: Callback
): AbsListItemAdapterDelegate<EmailCategory, Any, EmailSettingsDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is EmailCategory
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_notifications_block, parent, false)
        val holder = Holder(view)

        with(holder.itemView) {
            onClick {
                // The position is read at click time, not at creation, so it follows moves and
                // rebinds; it is RecyclerView.NO_POSITION (-1) if the holder is not bound to the
                // adapter.
                callback.onItemClick(holder.bindingAdapterPosition)
            }
        }

        return holder
    }

    override fun onBindViewHolder(
        item: EmailCategory,
        viewHolder: Holder,
        payloads: MutableList<Any>
    ) {
        // title holds either a string resource id or a String; any other type makes the cast throw
        // ClassCastException.
        if(item.title is Int) viewHolder.tvTitle.setText(item.title)
        else viewHolder.tvTitle.text = item.title as String

        // Both branches set a drawable, so a recycled holder never keeps the icon of a previous
        // row.
        if (item.active) viewHolder.ivDismissed.setImageDrawable(
            ContextCompat.getDrawable(
                MainApp.instance,
                R.drawable.notifications_off
            )
        )
        else viewHolder.ivDismissed.setImageDrawable(
            ContextCompat.getDrawable(
                MainApp.instance,
                R.drawable.notifications_active
            )
        )
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {

        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val ivDismissed: ImageView = view.findViewById(R.id.ivDismissed)
    }

    interface Callback {
        fun onItemClick(adapterPosition: Int)
    }
}
