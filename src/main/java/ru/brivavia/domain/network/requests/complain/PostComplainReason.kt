package ru.brivavia.domain.network.requests.complain

/**
 * Why a publication is reported; [value] is what the server receives.
 */
enum class PostComplainReason(val value: String) {
    SPAM("spam"),
    INSULT("insult"),
    FALSE_INFORMATION("false_information"),
    OTHER("other")
}
