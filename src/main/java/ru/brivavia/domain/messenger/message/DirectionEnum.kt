/*
 * Whether a message was received by or sent from this user.
 */
package ru.brivavia.domain.messenger.message

enum class DirectionEnum {
    INCOMING,
    OUTGOING
}
