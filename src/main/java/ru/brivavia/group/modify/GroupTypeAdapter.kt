/*
 * Holds the chosen group type, starting at OPENED, and lets a UI read or change it either as an
 * enum value or as its index in items. Every change is reported to the Callback, even when the
 * same type is chosen again.
 */
package ru.brivavia.group.modify

import android.content.Context

import androidx.annotation.StringRes

import ru.cherkizovo.R

class GroupTypeAdapter(
    private val context: Context,
    private val callback: Callback,
) {

    companion object {
        private val DEFAULT = GroupType.OPENED
    }

    private var curSelectedGroupType: GroupType = DEFAULT

    val items = GroupType.values()

    fun getCurSelectedGroupType() = curSelectedGroupType

    fun setCurSelectedGroupType(groupType: GroupType) {
        curSelectedGroupType = groupType
        callback.onGroupTypeSelected(groupType)
    }

    /**
     * Returns the index of the current type in declaration order, so CLOSED gives 1. The method
     * falls back to 0 if no entry matches.
     */
    fun getCurSelectedGroupPosition(): Int {
        items.forEachIndexed { index, item ->
            if (curSelectedGroupType == item) return index
        }
        return 0
    }

    /**
     * A position outside the items selects nothing and fires no callback.
     */
    fun setCurSelectedGroupTypeByPosition(position: Int) {
        items.forEachIndexed { index, item ->
            if (index == position) setCurSelectedGroupType(item)
        }
    }

    enum class GroupType(
        @StringRes
        val titleResId: Int,
    ) {
        OPENED(R.string.group_type_open),
        CLOSED(R.string.group_type_closed),
    }

    interface Callback {
        fun onGroupTypeSelected(curSelectedGroupType: GroupType)
    }
}
