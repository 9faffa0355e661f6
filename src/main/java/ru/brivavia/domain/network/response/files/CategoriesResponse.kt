/*
 * Response listing categories, each with an id, a title and its resources.
 */
package ru.brivavia.domain.network.response.files

import ru.brivavia.domain.network.response.BaseResponse

class CategoriesResponse(
    val categories: List<CategoryResponse>
) : BaseResponse()
