/*
 * Converts PasswordSettings to and from JSON text, creating a new Gson each call.
 */
package ru.brivavia.domain.network.response.auth

import com.google.gson.Gson

fun PasswordSettings.toJson(): String = Gson().toJson(this)
fun String.toPasswordSettings(): PasswordSettings = Gson().fromJson(this, PasswordSettings::class.java)
