package ru.brivavia.group.modify.addparticipant

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader

/**
 * A user to tick. A tap ticks or unticks him in [checkedUsers] (matched by id) and tells the
 * callback.
 */
class ParticipantDelegate(
    context: Context,
    val checkedUsers: ArrayList<UserViewModel>,
    private val adapter: AddParticipantAdapter,
    private val callback: Callback,
) : AbsListItemAdapterDelegate<UserViewModel, Any, ParticipantDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean = item is UserViewModel

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_participant_check, parent, false))
        holder.itemView.onClick {
            val position = holder.bindingAdapterPosition
            val user = adapter.items.getOrNull(position) as? UserViewModel ?: return@onClick
            val isChecked = checkedUsers.none { it.id == user.id }
            if (isChecked) checkedUsers.add(user) else checkedUsers.removeAll { it.id == user.id }
            adapter.notifyItemChanged(position)
            callback.onItemClick(user, isChecked)
        }
        return holder
    }

    override fun onBindViewHolder(item: UserViewModel, holder: Holder, payloads: MutableList<Any>) {
        ImageLoader.loadAsCircular(holder.ivAvatar, item.avatarUrl, R.drawable.bg_members_placeholder)
        holder.tvName.text = item.name
        holder.tvPosition.text = item.position
        holder.tvPosition.visibility = if (item.position.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.cbChecked.isChecked = checkedUsers.any { it.id == item.id }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(ru.brivavia.app.R.id.ivAvatar)
        val tvName: TextView = view.findViewById(ru.brivavia.app.R.id.tvName)
        val tvPosition: TextView = view.findViewById(ru.brivavia.app.R.id.tvPosition)
        val cbChecked: CheckBox = view.findViewById(ru.brivavia.app.R.id.cbChecked)
    }

    interface Callback {
        fun onItemClick(userViewModel: UserViewModel, isChecked: Boolean)
    }
}
