/*
 * Response that wraps a single PostResponse under the post key.
 */
package ru.brivavia.domain.network.response.publications

import ru.brivavia.domain.network.response.BaseResponse

class PostByIdResponse(
    val post: PostResponse
) : BaseResponse()
