package ru.brivavia.domain.topic

/**
 * A publication topic: title is shown, label identifies it.
 */
class Topic(val title: String, val label: String)
