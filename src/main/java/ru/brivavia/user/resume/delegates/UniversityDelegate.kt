/*
 * Renders University items in the same way as the other resume delegates: claim by type, inflate a
 * holder, set up the click once, then bind the title, description and completion date. The holder
 * reuses the item_resume_work layout, so its view ids are the same as WorkDelegate's. The date is
 * shown as a single month and year, not as a range.
 */
package ru.brivavia.user.resume.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.domain.users.University
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class UniversityDelegate(
        val context: Context,
        val callback: (position: Int) -> Unit
) : AbsListItemAdapterDelegate<University, Any, UniversityDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is University
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_resume_work, parent, false))
        holder.rlBase.onClick {
            // Sends the adapter position at click time, not at bind time, so the value stays right
            // after items are inserted or moved.
            callback(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(item: University, holder: Holder, payloads: MutableList<Any>) {
        holder.tvTitle.text = item.title
        holder.tvText.text = item.description
        // This requires dateCompletion to be set, because !! throws NullPointerException when it
        // is null.
        holder.tvPeriod.text = item.dateCompletion!!.getPeriodText()
    }

    /**
     * A new SimpleDateFormat is built on each call. "MMMM yyyy" gives the full month name in the
     * default locale and a four-digit year.
     */
    private fun Calendar.formatDate(): String {
        val sdf = SimpleDateFormat("MMMM yyyy")
        // Assigning the calendar makes the formatter use this calendar's time zone and fields when
        // it formats the instant.
        sdf.calendar = this
        return sdf.format(this.time)
    }

    /**
     * Wraps the Date in a GregorianCalendar with the default time zone, so the month shown depends
     * on the device zone.
     */
    private fun Date.getPeriodText(): String {
        val cl = GregorianCalendar()
        cl.time = this
        return cl.formatDate()
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvText: TextView = itemView.findViewById(R.id.tvText)
        val tvPeriod: TextView = itemView.findViewById(R.id.tvPeriod)
        val rlBase: RelativeLayout = itemView.findViewById(R.id.rlBase)
    }
}
