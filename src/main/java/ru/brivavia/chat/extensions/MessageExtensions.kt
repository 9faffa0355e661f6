/*
 * Helpers on MessageModel that turn the HTML message into styled or plain text and tell outgoing
 * from incoming messages by author.
 */
package ru.brivavia.chat.extensions

import android.text.Spanned

import ru.brivavia.domain.messenger.message.DirectionEnum
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.utils.StringUtils

fun MessageModel.getMessage(): Spanned {
    return StringUtils.fromHtmlCompat(message)
}

fun MessageModel.getText(): String? {
    // Plain text is computed only while text is null; later calls return the cached value.
    if (text == null) text = StringUtils.fromHtmlCompat(message).toString()
    return text
}

fun MessageModel.getCorrectDirection(selfUserId: Long): DirectionEnum =
    if (authorId == selfUserId) DirectionEnum.OUTGOING else DirectionEnum.INCOMING
