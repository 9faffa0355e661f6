/*
 * Mutable settings holder whose snake_case property names match JSON keys without annotations.
 */
package ru.brivavia.domain.network.response.auth

class Network {
    var base_url: String?= null
    var api_url: String?= null
    var title: String?= null
    var google_analytics_ids: List<String?>?= null
    var build: String?= null
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var home_url: String
    var home_title: String?= null
    var home_host_uid: String?= null
}
