package ru.brivavia.base

import android.view.View
import ru.brivavia.domain.group.Group

/**
 * A page of a screen with a floating action button that handles the button's taps itself.
 */
interface FabClickListener {
    fun onFabClick(fabView: View, group: Group?)
}
