package ru.brivavia.utils.helpers

import android.content.Context
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.cherkizovo.R

/**
 * Gives every user a placeholder colour of their own, the same on each call.
 */
class ColorGenerator(context: Context) {

    private val colors: IntArray = context.resources.obtainTypedArray(R.array.avatar_placeholder_colors).run {
        val result = IntArray(length()) { getColor(it, 0) }
        recycle()
        result
    }

    fun from(user: ChatUser): Int = colorFor(user.id)

    fun from(user: UserViewModel): Int = colorFor(user.id)

    private fun colorFor(id: Long): Int = colors[((id % colors.size + colors.size) % colors.size).toInt()]
}
