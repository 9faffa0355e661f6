/*
 * Immutable value type for an agreement's title, text and accept url.
 */
package ru.brivavia.domain.auth

data class UsageRules(val agreementTitle: String, val agreementText: String, val acceptUrl: String)
