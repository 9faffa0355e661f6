/*
 * Base for routing push payloads; the helper reads the payload's "type" entry, yielding null when
 * the map or the key is absent.
 */
package ru.brivavia.firebase.helper

import android.content.Context

abstract class AbstractPushNavigator {
    companion object {
        private const val EXTRA_TYPE = "type"

        fun getGcmMessageType(data: Map<String, String>?): String? = data?.get(EXTRA_TYPE)
    }

    abstract fun processNotification(context: Context, notificationData: Map<String, String>)
}
