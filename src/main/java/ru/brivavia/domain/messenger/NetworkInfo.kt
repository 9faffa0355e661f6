/*
 * Holds a network's configuration as a BaseResponse subtype; every field is nullable and
 * snake_case, so callers must null-check each value.
 */
package ru.brivavia.domain.messenger

import ru.brivavia.domain.network.response.BaseResponse

class NetworkInfo : BaseResponse() {
    var network: Network? = null

    class Network {
        var base_url: String? = null
        var api_url: String? = null
        var title: String? = null
        var google_analytics_ids: List<String>? = null
        var build: String? = null
        var home_url: String? = null
        var home_title: String? = null
        var home_host_uid: String? = null
    }
}
