/*
 * Renders Work items with the same create, bind and click pattern as the other resume delegates,
 * and adds a period line. When the period has an end date, the line shows both dates joined by a
 * dash, followed by a duration in years and months counted from calendar fields. When the end is
 * null, the line shows the start date and a fixed suffix for an ongoing job. All dates are
 * formatted through DateUtil from whole-second timestamps, using the TextView's context.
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
import ru.brivavia.domain.users.Period
import ru.brivavia.domain.users.Work
import ru.brivavia.utils.DateUtil
import java.util.Calendar
import java.util.GregorianCalendar

class WorkDelegate(
        val context: Context,
        val callback: (position: Int) -> Unit
) : AbsListItemAdapterDelegate<Work, Any, WorkDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Work
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_resume_work, parent, false))
        holder.rlBase.onClick {
            callback(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(item: Work, holder: Holder, payloads: MutableList<Any>) {
        holder.tvTitle.text = item.title
        holder.tvText.text = item.description
        // The TextView's own context is passed down for formatting, not the delegate's constructor
        // context.
        holder.tvPeriod.text = item.period.getPeriodText(holder.tvPeriod.context)
    }

    private fun Calendar.formatDate(context: Context): String {
        // Date.time is in milliseconds, and dividing by 1000 truncates it to whole seconds. For
        // example, 1500123 ms becomes 1500.
        return DateUtil.getDateStringFromTimestamp(context, time.time / 1000)
    }

    private fun Period.getPeriodText(context: Context): String {
        val cl1 = GregorianCalendar()
        cl1.time = start
        // A null end means the period is still open, so the block is skipped and control falls
        // through to the final return.
        end?.let {
            val cl2 = GregorianCalendar()
            cl2.time = it

            // Both differences compare calendar fields only and ignore days, so Dec 2019 to Jan
            // 2020 yields one month.
            val totalMonths = (cl2.get(Calendar.YEAR) - cl1.get(Calendar.YEAR)) * 12 +
                    cl2.get(Calendar.MONTH) - cl1.get(Calendar.MONTH)
            // Take, for example, totalMonths = 14, which gives diffYear = 1 and diffMonth = 2.
            // Kotlin integer division truncates toward zero, so an end before the start gives
            // negative values, which go to the else branch.
            val diffYear = totalMonths / 12
            val diffMonth = totalMonths % 12

            var endstring = ""
            endstring += cl1.formatDate(context) + " — " + cl2.formatDate(context)
            if (diffYear > 0) {
                // At exactly 12 months the text still includes the month part, as ", 1 и 0
                // месяцев".
                endstring += ", $diffYear и $diffMonth месяцев"
            } else {
                // When diffYear is not positive, only the month difference is shown. For
                // example, March to July of one year gives ", 4 месяцев".
                endstring += ", $diffMonth месяцев"
            }
            return endstring
        }
        // This is reached only when end is null, so the start date is shown with no duration.
        return cl1.formatDate(context) + " — Настоящее время"
    }

    /**
     * This holder uses the same view ids as UniversityDelegate.Holder, because both inflate
     * item_resume_work.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvText: TextView = itemView.findViewById(R.id.tvText)
        val tvPeriod: TextView = itemView.findViewById(R.id.tvPeriod)
        val rlBase: RelativeLayout = itemView.findViewById(R.id.rlBase)
    }
}
