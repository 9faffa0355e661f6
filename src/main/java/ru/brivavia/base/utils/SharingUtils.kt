package ru.brivavia.base.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object SharingUtils {
    /**
     * Offers [text] and the image at [imageUri] to the apps that can send them.
     */
    fun sharingTextAndImage(context: Context, text: String, imageUri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_STREAM, imageUri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null))
    }
}
