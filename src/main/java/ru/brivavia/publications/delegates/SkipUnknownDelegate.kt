/*
 * Catch-all delegate that accepts any item and shows the static item_unknown layout for it, so
 * items that no other delegate claims still get a row.
 */
package ru.brivavia.publications.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R

class SkipUnknownDelegate(
        val context: Context
) : AbsListItemAdapterDelegate<Any, Any, SkipUnknownDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_unknown, parent, false)

        return Holder(view)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        // The manager uses the first delegate that claims an item, so this delegate has to be
        // registered after the others or it would hide them.
        return true
    }

    /**
     * Nothing is bound, because the placeholder layout does not depend on the item.
     */
    override fun onBindViewHolder(item: Any, holder: Holder, payloads: MutableList<Any>) {

    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
