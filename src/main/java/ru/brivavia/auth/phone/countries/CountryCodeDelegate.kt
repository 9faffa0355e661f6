/*
 * Draws CountryCode rows in a delegation-based list, leaving items of other types to other
 * delegates. Each row shows a country's name and its code. A tap hands only the position to the
 * callback, which must look up the item itself.
 */
package ru.brivavia.auth.phone.countries

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.domain.auth.CountryCode

/**
 * Delegate for a country row: its name and telephone code. A tap passes the row's position.
 */
class CountryCodeDelegate(context : Context, val callback : (Int) -> Unit) :
        AbsListItemAdapterDelegate<CountryCode, Any, CountryCodeDelegate.Holder>() {

    private val inflater : LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item : Any, items : MutableList<Any>, position : Int) =
            item is CountryCode

    override fun onCreateViewHolder(parent : ViewGroup) : Holder {
        val holder = Holder(inflater.inflate(R.layout.item_country_code, parent, false))
        // The listener is set once per holder and reads the position at tap time, so it stays
        // correct after rows move; it can be NO_POSITION (-1) while the row is being removed.
        holder.itemView.onClick { callback(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(item : CountryCode, holder : Holder, payloads : List<Any>) {
        holder.tvCountryName.text = item.name
        holder.tvCountryCode.text = item.code
    }

    class Holder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val tvCountryName : TextView = itemView.findViewById(R.id.tvCountryName)
        val tvCountryCode : TextView = itemView.findViewById(R.id.tvCountryCode)
    }
}
