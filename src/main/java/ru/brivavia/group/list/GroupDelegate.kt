/*
 * Renders GroupViewModel rows in an adapter-delegate list whose items may be of other types,
 * claiming only GroupViewModel entries. Click listeners are attached once per holder, at creation,
 * and report the holder's current position to Callback, which maps it back to the item. Binding
 * fills the avatar, title, badges and menu icon. The text line shows either the description or a
 * pluralized member count, chosen by constructor flags that stay fixed for the delegate's
 * lifetime.
 */
package ru.brivavia.group.list

import android.content.Context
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

/**
 * Делегат отображения и управления элементом.
 *
 * @param callback Callback взаимодействия.
 */
class GroupDelegate(
    context: Context,
    private val callback: Callback,
    private val isForPublishing: Boolean = false,
    private val isShowingDescription: Boolean = false

) : AbsListItemAdapterDelegate<GroupViewModel, Any, GroupDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is GroupViewModel

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_group_new, parent, false)

        return Holder(view).apply {
            // The position is read when the click happens, not at bind time, so recycled holders
            // report their current row; during removal it can be RecyclerView.NO_POSITION (-1),
            // which is passed on unchanged.
            itemView.onClick { callback.onItemClick(bindingAdapterPosition) }
            ivMenu.onClick { callback.onMenuClick(bindingAdapterPosition) }
        }
    }

    override fun onBindViewHolder(item: GroupViewModel, viewHolder: Holder, payloads: MutableList<Any>) {
        // A null URL sets the placeholder directly; otherwise the loader shows the same
        // placeholder as its fallback.
        if (item.imageUrl == null) {
            viewHolder.ivAvatar.setImageResource(R.drawable.ic_placeholder_group)
        } else {
            ImageLoader.loadAsCircular(viewHolder.ivAvatar, item.imageUrl, R.drawable.ic_placeholder_group)
        }
        viewHolder.tvTitle.text = item.title

        // Because the flag is fixed per delegate, every row hides the menu alike and recycled
        // views never need it restored to VISIBLE.
        if (isForPublishing)
            viewHolder.ivMenu.visibility = View.GONE

        if (item.isHidden) {
            viewHolder.ivClosedGroup.visibility = View.VISIBLE
        } else {
            viewHolder.ivClosedGroup.visibility = View.GONE
        }

        if (item.isOfficial) {
            viewHolder.ivOfficialGroup.visibility = View.VISIBLE
        } else {
            viewHolder.ivOfficialGroup.visibility = View.GONE
        }

        if (item.isJoinedByCurrentUser)
            viewHolder.ivMenu.setImageResource(R.drawable.ic_group_joined)
        else
            viewHolder.ivMenu.setImageResource(R.drawable.ic_group_join)

        // The count both selects the plural form and fills the format argument, so 1 and 5 can
        // yield different word forms; it is computed even when the description is shown instead.
        val strMembers = viewHolder.ivAvatar.context.resources.getQuantityString(
            R.plurals.group_members_quantity,
            item.subscribersCount,
            item.subscribersCount
        )

        if (isShowingDescription)
            viewHolder.tvSubscribersCount.text = item.description
        else
            viewHolder.tvSubscribersCount.text = strMembers


    }

    interface Callback {

        fun onMenuClick(adapterPosition: Int)

        fun onItemClick(adapterPosition: Int)

    }

    /**
     * Views are looked up once per holder; tvSubscribersCount holds either the member count or the
     * description.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {

        val ivAvatar: ImageView = view.findViewById(ru.brivavia.app.R.id.ivAvatar)

        val tvTitle: TextView = view.findViewById(ru.brivavia.app.R.id.tvTitle)

        val tvSubscribersCount: TextView = view.findViewById(ru.brivavia.app.R.id.tvText)

        val ivOfficialGroup: ImageView = view.findViewById(ru.brivavia.app.R.id.ivOfficialGroup)

        val ivClosedGroup: ImageView = view.findViewById(ru.brivavia.app.R.id.ivClosedGroup)

        val ivMenu: ImageView = view.findViewById(ru.brivavia.app.R.id.ivMenuButton)

    }

}
