package ru.brivavia.user.settings.notifications.email

/**
 * One row of the email settings: [title] is a string resource id (Int) or a group's name
 * (String); [active] tells whether the mails of this category are sent.
 */
class EmailCategory(val title: Any, val id: Long, var active: Boolean)
