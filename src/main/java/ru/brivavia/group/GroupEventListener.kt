package ru.brivavia.group

/**
 * A page of the group screen that follows the user joining or leaving the group.
 */
interface GroupEventListener {
    fun onGroupSubscribeChanged()
}
