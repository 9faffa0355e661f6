/*
 * Body sending the work list under the JSON key work_experiences.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.users.Work

class UpdateWorkRequest(
    @SerializedName("work_experiences")
    val works: List<Work>
)
