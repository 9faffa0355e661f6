/*
 * Lists the message kinds the server sends in message_type, and binds each one to its wire string
 * through SerializedName, which Gson uses to decode it.
 */
package ru.brivavia.domain.messenger.message

import com.google.gson.annotations.SerializedName

/**
 * The type argument is not kept as a property, so the wire string can be reached only through the
 * annotation.
 */
enum class MessageTypeEnum(type: String) {

    @SerializedName("message")
    MESSAGE("message"),

    @SerializedName("add_participant")
    ADD_PARTICIPANT("add_participant"),

    @SerializedName("remove_participant")
    REMOVE_PARTICIPANT("remove_participant"),

    @SerializedName("remove_you")
    REMOVE_YOU("remove_you"),

    @SerializedName("you_new_admin")
    YOU_NEW_ADMIN("you_new_admin"),

    @SerializedName("self_remove")
    SELF_REMOVE("self_remove"),

    @SerializedName("file_video")
    FILE_VIDEO("file_video"),

    @SerializedName("file_image")
    FILE_IMAGE("file_image"),

    @SerializedName("file_document")
    FILE_DOCUMENT("file_document"),

    @SerializedName("create_group")
    CREATE_GROUP("create_group"),

    @SerializedName("add_you")
    ADD_YOU("add_you"),

    /**
     * The wire string is the plural forwards, which differs from the constant name.
     */
    @SerializedName("forwards")
    FORWARD("forwards"),

    @SerializedName("quote")
    QUOTE("quote"),

    @SerializedName("buttons")
    BUTTONS("buttons"),

    @SerializedName("sticker")
    STICKER("sticker"),

    @SerializedName("add_new_admin")
    ADD_NEW_ADMIN("add_new_admin"),

    @SerializedName("title_update")
    TITLE_UPDATE("title_update"),

    @SerializedName("avatar_update")
    AVATAR_UPDATE("avatar_update")
}
