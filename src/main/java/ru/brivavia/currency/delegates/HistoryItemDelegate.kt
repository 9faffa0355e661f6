/*
 * Turns each Transaction in a mixed RecyclerView list into a history row and reports taps by
 * position. isForViewType claims Transaction items, onCreateViewHolder inflates the row and sets
 * one click listener per Holder, and onBindViewHolder fills the cached views every time a row is
 * shown or reused. Every row shows the one currency bitmap passed to the constructor.
 */
package ru.brivavia.currency.delegates

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.network.response.currency.Transaction
import ru.brivavia.utils.DateUtil

import timber.log.Timber

class HistoryItemDelegate constructor(context: Context,
                                      val currencyBitmap: Bitmap,
                                      private val callback: Callback)
    : AbsListItemAdapterDelegate<Transaction, Any, HistoryItemDelegate.Holder>()
{
    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int)
            = item is Transaction

    override fun onCreateViewHolder(parent: ViewGroup)
            = Holder(inflater.inflate(R.layout.item_balance_transaction, parent, false)).apply {
            // The listener is set once per holder, so the position is read at click time;
            // RecyclerView gives NO_POSITION (-1) when the holder has no adapter position, and
            // that value is passed on unchanged.
            itemView.onClick { callback.onHistoryItemClick(getBindingAdapterPosition()) }
    }

    override fun onBindViewHolder(item: Transaction, viewHolder: Holder, payloads: MutableList<Any>) {
        with(viewHolder) {
            with(item) {
                tvName.setText(senderName)
                // Visibility is set in both branches because holders are recycled: without the
                // GONE case, a row with no photo would keep the previous row's avatar.
                if (senderPhoto == null)
                    ivAvatar.setVisibility(View.GONE)
                else {
                    ivAvatar.setVisibility(View.VISIBLE)
                    ImageLoader.loadAsCircular(ivAvatar, senderPhoto, R.drawable.bg_members_placeholder)
                }
                Timber.i("Item type: ${item.type}")
                // Accruals are shown with a plus sign, everything else as a debit
                val operation = if (item.type == "accrual") "+" else "-"
                // For type "accrual" and amount 50 this shows "+50"; any other type, null
                // included, shows "-50".
                tvCurrency.setText("$operation${amount}")
                // Same recycling rule as the avatar: the badge must be hidden explicitly when
                // absent.
                if (badgeIcon == null)
                    ivBadge.setVisibility(View.GONE)
                else {
                    ivBadge.setVisibility(View.VISIBLE)
                    ImageLoader.loadAsCircular(ivBadge, badgeIcon, R.drawable.bg_members_placeholder)
                }
                tvBody.setText(description)
                // Scales .time down by 1000 with integer division before formatting, so 1700999
                // becomes 1700.
                tvDate.setText(DateUtil.getDateStringFromTimestamp(tvDate.context, creationDate.time / 1000))
                ivCurrency.setImageBitmap(currencyBitmap)
            }
        }
    }

    interface Callback {
        fun onHistoryItemClick(position: Int)
    }

    class Holder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val ivAvatar: ImageView = view.findViewById(R.id.ivAvatar)
        val tvBody: TextView = view.findViewById(R.id.tvBody)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val ivBadge: ImageView = view.findViewById(R.id.ivBadge)
        val tvCurrency: TextView = view.findViewById(R.id.tvCurrency)
        val ivCurrency: ImageView = view.findViewById(R.id.ivCurrency)
    }
}
