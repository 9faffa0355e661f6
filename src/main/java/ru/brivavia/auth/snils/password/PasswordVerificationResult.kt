package ru.brivavia.auth.snils.password

import ru.brivavia.domain.network.response.auth.PasswordSettings

/**
 * The password rules to list ([displayRules], the server's) and those of them the typed password
 * does not meet yet ([highlightRules]).
 */
class PasswordVerificationResult(val displayRules: PasswordSettings, val highlightRules: PasswordSettings)
