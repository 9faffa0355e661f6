/*
 * Body updating the user's languages, all sent in one string.
 */
package ru.brivavia.domain.network.requests

class UpdateLanguageRequest(val languages: String)
