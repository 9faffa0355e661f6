/*
 * Contract for turning string references, or a system file picker run through an Activity, into
 * lists of File.
 */
package ru.brivavia.domain.device

import android.app.Activity

import io.reactivex.Single

import java.io.File

interface FileDataSource {
    fun pickFileFromUri(list: List<String>): Single<List<File>>
    fun pickFileFromSystem(isMultipleSelection: Boolean, activity: Activity): Single<List<File>>
}
