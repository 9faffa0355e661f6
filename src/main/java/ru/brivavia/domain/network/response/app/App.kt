/*
 * Holds an optional code and a required url for an app.
 */
package ru.brivavia.domain.network.response.app

class App(
    val code: String?,
    val url: String,
)
