/*
 * Renders the WalletStateObject item of a mixed RecyclerView list as the balance card and forwards
 * its two actions to Callback. isForViewType claims only WalletStateObject items,
 * onCreateViewHolder inflates the card and wires the shop button and instruction block once per
 * holder, and onBindViewHolder writes the wallet balance and the shared currency bitmap on each
 * bind.
 */
package ru.brivavia.currency.delegates

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.domain.network.response.currency.WalletStateObject

class UpperBalanceCardDelegate constructor(context: Context,
                                           val currencyBitmap: Bitmap,
                                           private val callback: Callback)
    : AbsListItemAdapterDelegate<WalletStateObject, Any, UpperBalanceCardDelegate.Holder>()
{
    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int)
            = item is WalletStateObject

    override fun onCreateViewHolder(parent: ViewGroup)
            = Holder(inflater.inflate(R.layout.item_upper_balance_card, parent, false)).apply {
        // Neither callback takes a position or item, so a click is reported the same way whichever
        // holder fires it.
        btnShop.onClick { callback.onShopClick() }
        rlInstruction.onClick { callback.onInstructionClick() }
    }

    override fun onBindViewHolder(item: WalletStateObject, viewHolder: Holder, payloads: MutableList<Any>) {
        with(viewHolder) {
            with(item) {
                // The balance is shown through toString with no formatting or sign, unlike the
                // signed amounts in history rows.
                tvBalance.text = wallet.balance.toString()
                ivBalance.setImageBitmap(currencyBitmap)
            }
        }
    }

    interface Callback {
        fun onShopClick()
        fun onInstructionClick()
    }

    class Holder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val rlInstruction: RelativeLayout = view.findViewById(R.id.rlInstruction)
        val ivBalance: ImageView = view.findViewById(R.id.ivBalance)
        val tvBalance: TextView = view.findViewById(R.id.tvBalance)
        val btnShop: Button = view.findViewById(R.id.btnShop)
    }
}
