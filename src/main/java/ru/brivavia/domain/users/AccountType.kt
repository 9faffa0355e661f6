package ru.brivavia.domain.users

/**
 * The order is the order of the account fields on the contacts settings screen.
 */
enum class AccountType {
    VK, FACEBOOK, TELEGRAM, SKYPE, TWITTER, SLACK, INSTAGRAM, LINKEDIN;

    companion object {
        /**
         * Null for a type this app does not know.
         */
        fun fromString(type: String): AccountType? = values().firstOrNull { it.name.equals(type, true) }
    }
}
