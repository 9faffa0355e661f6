package ru.brivavia.domain.group

/**
 * Group visibility with the name the server uses for it. A hidden group is seen only by its members.
 */
enum class GroupType(val value: String) {
    OPEN("open"),
    HIDDEN("hidden");

    companion object {
        /**
         * Null for a missing or unknown name.
         */
        fun parse(value: String?): GroupType? = values().firstOrNull { it.value.equals(value, true) }
    }
}
