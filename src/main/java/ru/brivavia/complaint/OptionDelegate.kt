/*
 * Binds complaint reasons to radio-button rows in a RecyclerView list that may also hold other
 * item types. An Option carries the label resource, the reason's position and whether it is
 * checked. The checked state comes only from the Option, so after a tap the list has to be bound
 * again with new Options to keep the mark in step.
 */
package ru.brivavia.complaint

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import ru.cherkizovo.R

/**
 * One complaint reason with a radio mark; a tap reports the reason's [Option.index].
 */
class OptionDelegate(
    context: Context,
    private val callback: (index: Int) -> Unit
) : AbsListItemAdapterDelegate<OptionDelegate.Option, Any, OptionDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Option

    override fun onCreateViewHolder(parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_complaint_option, parent, false))

    override fun onBindViewHolder(item: Option, holder: Holder, payloads: MutableList<Any>) {
        holder.rbOption.setText(item.text)
        holder.rbOption.isChecked = item.isChecked
        // The listener is replaced on each bind, so a recycled row reports the index of its
        // current item.
        holder.rbOption.setOnClickListener { callback(item.index) }
    }

    /**
     * [text] is a string resource.
     */
    data class Option(val text: Int, val index: Int, val isChecked: Boolean)

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rbOption: RadioButton = itemView.findViewById(R.id.rbOption)
    }
}
