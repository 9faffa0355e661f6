/*
 * Reply carrying the file details under file_info, with status from BaseResponse.
 */
package ru.brivavia.domain.network.response

import com.google.gson.annotations.SerializedName

import ru.brivavia.domain.aliases.FileAlias

class FileAliasResponse(
    @SerializedName("file_info")
    val fileInfo: FileAlias
) : BaseResponse()
