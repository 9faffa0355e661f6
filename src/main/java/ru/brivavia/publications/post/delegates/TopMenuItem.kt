package ru.brivavia.publications.post.delegates

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * One top menu button; [text] is a String or a string resource id. Only the active one shows its
 * label and bar.
 */
class TopMenuItem(
    button: TopMenuEnum,
    @DrawableRes val icon: Int,
    val text: Any,
    var isActive: Boolean,
    @ColorRes val color: Int
) {
    val id: TopMenuEnum = button
}
