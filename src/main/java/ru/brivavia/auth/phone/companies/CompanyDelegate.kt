/*
 * Renders CompanyNetwork items in a RecyclerView through the adapter-delegates library and reports
 * taps to the callback as an adapter position. The click listener is attached once per holder when
 * it is created, and it reads the holder's current position only when a tap happens.
 */
package ru.brivavia.auth.phone.companies

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.domain.auth.CompanyNetwork

/**
 * Delegate for company items
 */
class CompanyDelegate(context : Context, val callback : (Int) -> Unit) :
        AbsListItemAdapterDelegate<CompanyNetwork, Any, CompanyDelegate.Holder>() {

    private var inflater : LayoutInflater = LayoutInflater.from(context)

    /**
     * Any item that is not a CompanyNetwork is left to the other delegates.
     */
    override fun isForViewType(item : Any, items : MutableList<Any>, position : Int) =
            item is CompanyNetwork

    override fun onCreateViewHolder(parent : ViewGroup) : Holder {
        val holder = Holder(inflater.inflate(R.layout.item_company, parent, false))

        holder.itemView.onClick {
            // Reading the position at tap time keeps it correct after items move; a tap during
            // removal yields NO_POSITION and is dropped.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) callback(position)
        }

        return holder
    }

    override fun onBindViewHolder(item : CompanyNetwork, holder : Holder,
                                  payloads : List<Any>) {

        // The company title goes into the tvAddress view; payloads are ignored, so a partial
        // rebind redoes the full bind.
        holder.tvAddress.text = item.title


    }

    /**
     * View holder for a company item
     */
    class Holder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is found once per holder instead of on every bind.
         */
        val tvAddress : TextView = itemView.findViewById(R.id.tvAddress) as TextView
    }
}
