package ru.brivavia.domain.network.response.user

/**
 * followers is the total number of the user's followers.
 */
class UserStatistics(val followers: Int)
