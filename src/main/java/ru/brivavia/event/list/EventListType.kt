package ru.brivavia.event.list

/**
 * The lists of events the events screen leads to.
 */
enum class EventListType { NEAR, INVITED, MY, CANCELLED, PAST }
