package ru.brivavia.domain.users

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A place of study. Screens pass it to each other as its toString() JSON, read back with
 * toUniversity().
 */
class University(
    val title: String,
    val description: String,
    @SerializedName("date_completion")
    val dateCompletion: Date?
) {
    override fun toString(): String = Gson().toJson(this)
}

fun String.toUniversity(): University = Gson().fromJson(this, University::class.java)
