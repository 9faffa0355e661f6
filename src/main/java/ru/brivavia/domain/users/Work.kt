package ru.brivavia.domain.users

import com.google.gson.Gson

/**
 * A workplace. Screens pass it to each other as its toString() JSON, read back with toWork().
 */
class Work(
    val title: String,
    val period: Period,
    val description: String,
    val position: String
) {
    override fun toString(): String = Gson().toJson(this)
}

fun String.toWork(): Work = Gson().fromJson(this, Work::class.java)
