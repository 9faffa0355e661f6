package ru.brivavia.domain

/**
 * An error of the app itself (not of the server), with a message for the user.
 */
open class ApplicationException(message: String) : Exception(message)
