package ru.brivavia.data.auth

import ru.brivavia.domain.auth.UsageRules
import ru.brivavia.domain.network.response.agreement.UsageRulesResponse

/**
 * Получение соглашения о правилах использования
 */
internal fun UsageRulesResponse.toModel() = UsageRules(
    agreementTitle,
    agreementText,
    acceptUrl
)
