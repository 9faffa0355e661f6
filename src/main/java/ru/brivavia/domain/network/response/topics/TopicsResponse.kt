/*
 * Response listing topics, each a title and label pair.
 */
package ru.brivavia.domain.network.response.topics

import ru.brivavia.domain.network.response.BaseResponse

class TopicsResponse(val topics: List<Topic>) : BaseResponse() {

    class Topic(val title: String, val label: String)
}
