/*
 * Creates an idea: execute passes title, problem, solution, results, group id and file ids by name
 * to the gateway's createIdea and returns its Single of Long.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class CreateIdeaUseCase(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Long, CreateIdeaUseCase.Params>() {
    override fun execute(params: Params) = networkGateway.createIdea(
        title = params.title,
        problem = params.problem,
        solution = params.solution,
        results = params.results,
        groupId = params.groupId,
        fileIds = params.fileIds
    )

    /**
     * groupId and fileIds may be null.
     */
    class Params(
        val title: String,
        val problem: String,
        val solution: String,
        val results: String,
        val groupId: Long?,
        val fileIds: List<String>?
    )
}
