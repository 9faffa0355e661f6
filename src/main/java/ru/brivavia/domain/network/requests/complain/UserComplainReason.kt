package ru.brivavia.domain.network.requests.complain

/**
 * Why a person is reported; [value] is what the server receives.
 */
enum class UserComplainReason(val value: String) {
    SPAM("spam"),
    INSULT("insult"),
    FAKE("fake"),
    OTHER("other")
}
