package ru.brivavia.domain.network.requests

/**
 * hide true hides the year of birth from other users.
 */
class ChangeYearVisibilityRequest(val hide: Boolean)
