/*
 * Shows chat users as selectable RecyclerView rows, each with an avatar over an initials
 * placeholder, an online mark, a name, an optional position, an overlay image and a checkbox that
 * mirrors the user's selected flag. The delegate claims any ChatUser item, inflates the row and
 * binds it, and the Holder sends taps to the Callback. A row tap flips the checkbox in code and
 * reports once. A checkbox change reports only while the box is pressed, so a direct tap on it
 * also reports once.
 */
package ru.brivavia.chat.chats.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.onCheckedChange

import ru.cherkizovo.R
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.pagination.chat.AbstractAdapterDelegate
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.chat.people.TextDrawable
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.utils.helpers.ColorGenerator
import ru.brivavia.utils.helpers.UserNameHelper

class SelectPeopleDelegate constructor(
    context: Context,
    private val callback: Callback,
    private val colorGenerator: ColorGenerator
) :
    AbstractAdapterDelegate<ChatUser, Any, SelectPeopleDelegate.Holder>() {

    /**
     * Pixel size for 48dp, computed once and used as both the width and the height of the initials
     * placeholder.
     */
    private val photoSize: Int = DimensionUtils.getDp(48f)
    private val inflater: LayoutInflater

    override fun onBindViewHolder(
        holder: Holder,
        item: ChatUser,
        payloads: List<Any?>
    ) {
        // Holders are reused, so the click listeners set up in Holder init read this field to
        // report the user currently bound.
        holder.user = item
        // Shows the user's initials in the colour that colorGenerator gives that user until the
        // avatar image loads.
        holder.sdvPhoto.hierarchy.setPlaceholderImage(
            TextDrawable(
                photoSize,
                photoSize,
                colorGenerator.from(item),
                UserNameHelper.getInitials(item.fullName),
                true
            )
        )
        holder.sdvPhoto.setImageURI(item.avatarUrl)
        val isOnline = OnlineUsersHolder.isOnline(item.id)
        // Visibility is set in both cases because a recycled row keeps the previous user's state.
        if (isOnline) {
            holder.onlineStatus.visibility = View.VISIBLE
        } else if (!isOnline) {
            holder.onlineStatus.visibility = View.GONE
        }

        holder.name.text = item.fullName

        // A null address clears the image and any load still running for the previous user.
        ImageLoader.loadWithTokenAndThumbnail(holder.ivPhotolayer, item.photolayerUrl, null, null)
        // A null or empty position hides the line, so no title is left over from an earlier user.
        if (item.position.isNullOrEmpty()) {
            holder.tvPosition.visibility = View.GONE
        } else {
            holder.tvPosition.visibility = View.VISIBLE
            holder.tvPosition.text = item.position
        }

        // The checked-change listener runs here too, but isPressed is false, so binding sends no
        // click.
        holder.cbCheckIcon.isChecked = item.isSelected
    }

    override fun isForViewType(
        item: Any,
        items: MutableList<Any>,
        position: Int
    ): Boolean {
        // Every ChatUser is claimed, whatever its position.
        return item is ChatUser
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_select_people, parent, false)
        return Holder(view, callback)
    }


    /**
     * With a null clickListener, a row tap still toggles the checkbox but reports nothing.
     */
    class Holder(itemView: View, clickListener: Callback?) :
        RecyclerView.ViewHolder(itemView) {

        var user: ChatUser? = null
        var name: TextView = itemView.findViewById(R.id.username)
        var sdvPhoto: SimpleDraweeView = itemView.findViewById(R.id.sdvPhoto)
        var ivPhotolayer: ImageView = itemView.findViewById(R.id.ivPhotolayer)
        var onlineStatus: ImageView = itemView.findViewById(R.id.ivOnlineStatus)
        var tvPosition: TextView = itemView.findViewById(R.id.tvPosition)
        var cbCheckIcon: CheckBox = itemView.findViewById(R.id.cbCheckIcon)


        init {

            itemView.setOnClickListener {
                cbCheckIcon.isChecked = !cbCheckIcon.isChecked
                // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the row is no
                // longer bound, for example while it is being removed.
                clickListener?.onItemClick(user, bindingAdapterPosition)
            }
            sdvPhoto.setOnClickListener {
                clickListener?.onPhotoClick(user, bindingAdapterPosition)
            }
            cbCheckIcon.onCheckedChange { buttonView, isChecked ->
                // Only user taps on the checkbox count, not changes made while binding
                if (cbCheckIcon.isPressed) {
                    clickListener?.onItemClick(user, bindingAdapterPosition)
                }
            }
        }
    }

    interface Callback {
        fun onItemClick(user: ChatUser?, position: Int)
        fun onPhotoClick(user: ChatUser?, position: Int)
    }

    /**
     * Runs at construction, so the inflater is ready before onCreateViewHolder needs it.
     */
    init {
        inflater = LayoutInflater.from(context)
    }
}
