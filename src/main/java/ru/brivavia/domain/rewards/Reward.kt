package ru.brivavia.domain.rewards

/**
 * A badge as shown on its info screen.
 */
class Reward(
    val id: Long,
    val title: String,
    val description: String,
    val largeIcon: String,
    val skills: List<String>?
)
