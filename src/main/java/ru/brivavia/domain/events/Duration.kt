package ru.brivavia.domain.events

/**
 * Length of an event, split into parts that add up.
 */
data class Duration(
        val days: Int,
        val hours: Int,
        val minutes: Int,
        val seconds: Int
)
