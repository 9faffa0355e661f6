/*
 * Shows Event entries as RecyclerView rows through the adapter-delegates library. Each holder is
 * inflated once and given a click listener that passes the row's current adapter position to the
 * callback. Binding only refills the three text views.
 */
package ru.brivavia.event.delegates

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
import ru.brivavia.domain.events.Event

class EventDelegate(context: Context, private val callback: (Int) -> Unit) :
    AbsListItemAdapterDelegate<Event, Any, EventDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The list holds Any, so this delegate claims only Event entries and other delegates must
     * handle everything else.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Event
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView attaches the view itself, while parent still
        // supplies layout params.
        val holder = Holder(inflater.inflate(R.layout.item_event, parent, false))
        // The listener is set once per holder and reads the position at click time, so a recycled
        // holder reports its current row.
        holder.linearLayoutContent.onClick {
            callback(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(item: Event, holder: Holder, payloads: MutableList<Any>) {
        holder.tvTitle.text = item.title
        holder.tvPlace.text = item.place
        holder.tvDate.text = item.completedDate
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvPlace: TextView = itemView.findViewById(R.id.tvPlace)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val linearLayoutContent: LinearLayout = itemView.findViewById(R.id.linearLayoutContent)

    }

}
