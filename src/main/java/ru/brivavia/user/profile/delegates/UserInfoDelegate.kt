/*
 * Renders a UserInfo list item: the subscriber count, optional city and division rows, and a
 * nested horizontal list of subscribers. Each holder builds its own nested DelegationAdapter and
 * click listeners once, in its init block, and every bind refills that adapter from the item. Taps
 * on a subscriber, on btnViewMore and on rlSubscribers are forwarded to the optional Callback.
 */
package ru.brivavia.user.profile.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.onClick
import ru.brivavia.group.modify.addparticipant.UserViewModel

class UserInfoDelegate(context: Context, val callback: Callback?) :
    AbsListItemAdapterDelegate<UserInfo, Any, UserInfoDelegate.Holder>() {

    /**
     * Built once from the constructor's context and reused for every holder this delegate
     * inflates.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is UserInfo

    /**
     * The callback is passed into the holder because its listeners are attached once in init and
     * must reach it later.
     */
    override fun onCreateViewHolder(parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_user_info, parent, false), callback)

    override fun onBindViewHolder(item: UserInfo, holder: Holder, payloads: MutableList<Any>) {
        holder.tvSubscribersCount.text = "${item.count}"
        // Null and empty both hide the row. The VISIBLE branch is needed because a recycled holder
        // may have been hidden by an earlier item.
        if (item.city.isNullOrEmpty()) {
            holder.llCity.visibility = View.GONE
        } else {
            holder.llCity.visibility = View.VISIBLE
            holder.tvCity.text = item.city
        }
        if (item.division.isNullOrEmpty()) {
            holder.llDivision.visibility = View.GONE
        } else {
            holder.llDivision.visibility = View.VISIBLE
            holder.tvDivision.text = item.division
        }
        // Runs on every bind, because the nested adapter belongs to the holder and outlives the
        // item it last showed.
        holder.adapter.replaceAll(item.subscribers)
    }

    class Holder(itemView: View, callback: Callback?) : RecyclerView.ViewHolder(itemView) {
        val tvSubscribersCount: TextView = itemView.findViewById<View>(R.id.tvSubscribersCount) as TextView
        val tvDivision: TextView = itemView.findViewById<View>(R.id.tvDivision) as TextView
        val tvCity: TextView = itemView.findViewById<View>(R.id.tvCity) as TextView
        val btnViewMore: Button = itemView.findViewById<View>(R.id.btnViewMore) as Button
        val llCity: LinearLayout = itemView.findViewById<View>(R.id.llCity) as LinearLayout
        val llDivision: LinearLayout = itemView.findViewById<View>(R.id.llDivision) as LinearLayout
        val rlSubscribers: RelativeLayout = itemView.findViewById<View>(R.id.rlSubscribers) as RelativeLayout
        val rvSubscribers: RecyclerView = itemView.findViewById<View>(R.id.rvSubscribers) as RecyclerView
        val adapter: DelegationAdapter = DelegationAdapter()

        /**
         * With a null callback every tap here does nothing, through the ?. calls.
         */
        init {
            rvSubscribers.layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            rvSubscribers.adapter = adapter
            adapter.delegatesManager.addDelegate(
                SubscriberDelegate(
                    itemView.context
                ) { user -> callback?.userClickListener(user) })
            btnViewMore.onClick { callback?.subscribersClickListener() }
            rlSubscribers.onClick { callback?.infoClickListener() }
        }
    }

    /**
     * userClickListener receives the subscriber tapped in the nested list,
     * subscribersClickListener fires from btnViewMore and infoClickListener fires from
     * rlSubscribers.
     */
    interface Callback {
        fun userClickListener(user: UserViewModel)
        fun infoClickListener()
        fun subscribersClickListener()
    }
}
