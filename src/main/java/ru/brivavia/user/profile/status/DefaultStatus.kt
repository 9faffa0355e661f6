package ru.brivavia.user.profile.status

/**
 * A ready-made presence status offered on the status screen.
 */
class DefaultStatus(val icon: String, val text: String)
