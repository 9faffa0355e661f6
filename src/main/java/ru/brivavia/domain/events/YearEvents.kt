package ru.brivavia.domain.events

/**
 * Events grouped by year, then by month.
 */
data class YearEvents(
        val months: List<MonthEvents>
) {
    data class MonthEvents(
            val events: List<Event>
    )
}
