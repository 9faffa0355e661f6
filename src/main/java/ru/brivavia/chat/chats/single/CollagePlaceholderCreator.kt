/*
 * Builds the collage placeholder: a layer-list drawable whose layer with id vector is swapped for
 * a separately loaded vector icon.
 */
package ru.brivavia.chat.chats.single

import android.content.Context
import android.graphics.drawable.LayerDrawable

import androidx.core.content.ContextCompat

import ru.brivavia.base.extensions.DrawableUtils

object CollagePlaceholderCreator {

    fun create(context: Context): LayerDrawable {

        val vector =
            DrawableUtils.loadVector(
                ru.cherkizovo.R.drawable.ic_post_placeholder,
                context
            )

        val drawable =
            ContextCompat.getDrawable(context, ru.cherkizovo.R.drawable.placeholder_layer_list_collage) as LayerDrawable

        // The cast above and this call both assume the resource is a layer list that has a layer
        // with this id.
        drawable.setDrawableByLayerId(
            ru.cherkizovo.R.id.vector,
            vector
        )

        return drawable
    }

}
