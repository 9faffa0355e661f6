package ru.brivavia.event.my

/**
 * The tabs of my events.
 */
enum class EventPastFutureType { FUTURE, PAST }
