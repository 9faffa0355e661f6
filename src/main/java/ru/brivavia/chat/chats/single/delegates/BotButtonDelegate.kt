/*
 * Renders bot reply buttons as list rows: each Button shows its action text, and a tap reports the
 * row position to the callback. The click listener is created once per holder, so its debounce
 * flag is shared by every item that holder later shows.
 */
package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.cherkizovo.R
import ru.brivavia.base.extensions.ViewCompatUtils
import ru.brivavia.base.pagination.chat.AbstractAdapterDelegate
import ru.brivavia.domain.messenger.message.Button

class BotButtonDelegate(context: Context, val callback: (Int) -> Unit) :
    AbstractAdapterDelegate<Button, Any, BotButtonDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean =
        item is Button

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_bot_button, parent, false)
        val holder = Holder(view)

        // Ignores repeated clicks until the delay has passed
        holder.llBase.setOnClickListener(object : View.OnClickListener {

            // Cleared on a click and restored after delayMs, so taps inside that window are
            // dropped.
            private var notClicked = true
            private val delayMs = ViewCompatUtils.DEFAULT_DELAY_MS

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    // Read at click time and may be NO_POSITION (-1) if the holder has been
                    // detached.
                    callback.invoke(holder.adapterPosition)
                    // The reset is posted on the clicked view, so it runs on the main thread once
                    // the delay ends.
                    view.postDelayed({
                        notClicked = true
                    }, delayMs)
                }
            }

        })

        return holder
    }

    override fun onBindViewHolder(holder: Holder, item: Button, payloads: List<Any>) {
        holder.text.text = item.action.text
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var text: TextView = itemView.findViewById(R.id.tvButton)
        var llBase: RelativeLayout = itemView.findViewById(R.id.llBase)
    }
}
