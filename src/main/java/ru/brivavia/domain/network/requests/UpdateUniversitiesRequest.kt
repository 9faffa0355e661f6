/*
 * Body sending the list of universities as the JSON field educations.
 */
package ru.brivavia.domain.network.requests

import ru.brivavia.domain.users.University

class UpdateUniversitiesRequest(val educations: List<University>)
