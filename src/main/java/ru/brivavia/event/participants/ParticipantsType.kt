package ru.brivavia.event.participants

/**
 * Those sure to come to an event and those who may.
 */
enum class ParticipantsType { SURE, NOT_SURE }
