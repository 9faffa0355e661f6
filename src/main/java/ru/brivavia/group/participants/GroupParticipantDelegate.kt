/*
 * Renders UserViewModel items as rows of a participant list inside an adapter-delegates
 * RecyclerView adapter. The adapter asks isForViewType whether a row belongs here.
 * onCreateViewHolder then builds a Holder once and wires row and menu clicks to callbacks that
 * receive the adapter position. onBindViewHolder refills that holder each time it shows a user:
 * online state from OnlineUsersHolder, images through ImageLoader, and the name via bindName.
 * bindName sets the second word of a two-word name in a medium typeface.
 */
package ru.brivavia.group.participants

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.chat.people.TextDrawable
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.utils.helpers.ColorGenerator
import ru.brivavia.utils.helpers.UserNameHelper

import timber.log.Timber

class GroupParticipantDelegate(
    context: Context,
    private val colorGenerator: ColorGenerator,
    val isShowingMenu: Boolean = false,
    private val callback: (Int) -> Unit,
    private val menuClickCallback: (Int) -> Unit
) : AbsListItemAdapterDelegate<UserViewModel, Any, GroupParticipantDelegate.Holder>() {

    //размер аватара в px
    private val photoSize = context.resources.getDimensionPixelSize(R.dimen.user_photo_size_min)

    private var inflater = LayoutInflater.from(context)


    /**
     * Every UserViewModel in the mixed list is claimed here, and other item types are left to
     * other delegates.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is UserViewModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_group_participant, parent, false))

        // The position is read when the click happens, not at bind time, so it follows later
        // moves. It is RecyclerView.NO_POSITION (-1) if the holder no longer has one, and the click
        // is then ignored.
        holder.itemView.onClick { holder.bindingAdapterPosition.let { if (it >= 0) callback(it) } }
        holder.ivMenu.onClick { holder.bindingAdapterPosition.let { if (it >= 0) menuClickCallback(it) } }

        return holder
    }

    override fun onBindViewHolder(item: UserViewModel, holder: Holder, payloads: MutableList<Any>) {
        // A square of photoSize px showing the user's initials on the colour colorGenerator picks
        // for this item. It is built on every bind and handed to ImageLoader together with the
        // placeholder.
        val avatarDrawable = TextDrawable(
            photoSize, photoSize, colorGenerator.from(item), UserNameHelper.getInitials(item.name),
            true
        )

        //Имя Фамилия
        bindName(holder.tvName, item)

        // Comparing with true means a null result hides the indicator just as false does.
        val isOnline = OnlineUsersHolder.isOnline(item.id)
        //применить статус онлайн пользователя
        if (isOnline == true)
            holder.onlineStatus.visibility = View.VISIBLE
        else
            holder.onlineStatus.visibility = View.GONE

        //фото
        if (item.avatarUrl == null)
            // Holders are recycled, so each branch must set the image. Otherwise a previous row's
            // avatar would stay visible.
            holder.ivAvatar.setImageResource(R.drawable.bg_members_placeholder)
        else
            ImageLoader.loadAsCircular(
                holder.ivAvatar, item.avatarUrl,
                R.drawable.bg_members_placeholder, avatarDrawable
            )

        Timber.i("I'm in GroupParticipant, photolayerUrl is ${item.photolayerUrl}")
        // Visibility is set in both branches for the same recycling reason.
        if (item.photolayerUrl == null)
            holder.ivPhotolayer.visibility = View.GONE
        else {
            holder.ivPhotolayer.visibility = View.VISIBLE
            ImageLoader.loadAsCircular(holder.ivPhotolayer, item.photolayerUrl, null, null)
        }

        //кнопка меню всегда скрыта
        holder.ivMenu.visibility = View.GONE
    }

    /**
     * Only a name that splits into exactly two parts on single spaces is styled. For "Ab Cde",
     * name2 is "Cde", index is 3, and the span covers 3..6. indexOf takes the first match, so when
     * both words are equal the first one gets the span. One word, three words, or a double space
     * (which yields an empty part) shows plain text.
     */
    private fun bindName(tvName: TextView, item: UserViewModel) {
        val names: List<String> = item.name.split(" ")
        if (names.size == 2) {
            val name2 = names[1]
            val font = SpannableStringBuilder(item.name)
            val index = item.name.indexOf(name2)
            val sanSerifMedium = TypefaceSpan("sans-serif-medium")
            font.setSpan(sanSerifMedium, index, index + name2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvName.text = font
        } else
            tvName.text = item.name
    }

    /**
     * Looks up each child view once per holder, so a bind does not search the view tree again.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        val ivPhotolayer: ImageView = itemView.findViewById(R.id.ivPhotolayer)
        val onlineStatus: ImageView = itemView.findViewById(R.id.ivOnlineStatus)
        val ivMenu: ImageView = itemView.findViewById(R.id.ivMenu)
    }
}
