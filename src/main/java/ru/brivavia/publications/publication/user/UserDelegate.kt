/*
 * Renders UserViewModel items in a DelegationAdapter list, showing an avatar and a name in each
 * row and reporting taps through Callback. Each holder gets one click listener when it is created.
 * The listener looks up the item by the holder's current position at click time, so it stays
 * correct after the list changes.
 */
package ru.brivavia.publications.publication.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import kotlinx.android.synthetic.main.item_pick_user.view.*

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.data.network.ImageLoader

class UserDelegate(
    context: Context,
    private val adapter: DelegationAdapter,
    private val callback: Callback
) : AbsListItemAdapterDelegate<UserViewModel, Any, UserDelegate.Holder>() {

  private val inflater: LayoutInflater = LayoutInflater.from(context)

  /**
   * Claims every UserViewModel in the mixed Any list, and other item types are not handled here.
   */
  override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
    return item is UserViewModel
  }

  override fun onCreateViewHolder(parent: ViewGroup): Holder {
    val view = inflater.inflate(R.layout.item_pick_user, parent, false)
    val holder = Holder(view)

    holder.itemView.onClick {
      val position = holder.bindingAdapterPosition
      // NO_POSITION happens while the holder's item is being removed or is not yet bound, and such
      // clicks are ignored.
      if (position == RecyclerView.NO_POSITION) return@onClick
      val model = adapter.getItem(position) as UserViewModel
      adapter.notifyItemChanged(position, model)
      callback.onItemClick(model)
    }

    return holder
  }

  override fun onBindViewHolder(item: UserViewModel, viewHolder: Holder, payloads: MutableList<Any>) {
    // The placeholder is set explicitly so that a recycled holder never keeps the previous row's
    // avatar.
    if (item.avatarUrl == null) {
      viewHolder.ivAvatar.setImageResource(R.drawable.bg_members_placeholder)
    } else {
      ImageLoader.loadAsCircular(viewHolder.ivAvatar, item.avatarUrl, R.drawable.bg_members_placeholder)
    }
    viewHolder.tvName.text = item.name
  }

  interface Callback {
    fun onItemClick(userViewModel: UserViewModel)
  }

  class Holder(view: View) : RecyclerView.ViewHolder(view) {
    val ivAvatar: ImageView = view.ivAvatar
    val tvName: TextView = view.tvName
  }
}
