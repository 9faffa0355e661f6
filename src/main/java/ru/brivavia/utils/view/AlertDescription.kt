package ru.brivavia.utils.view

/**
 * What an alert shows. Without [actionButtonText] the action button is hidden; [key] is the
 * server error the alert was made for.
 */
class AlertDescription(
    val title: String? = null,
    val okayButtonText: String = "OK",
    val description: String? = null,
    val actionButtonText: String? = null
) {
    var key: String? = null
}
