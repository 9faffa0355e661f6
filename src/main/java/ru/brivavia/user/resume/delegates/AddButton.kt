package ru.brivavia.user.resume.delegates

/**
 * The "add" row closing a list of workplaces ([isWork]) or of places of study.
 */
class AddButton(val isWork: Boolean)
