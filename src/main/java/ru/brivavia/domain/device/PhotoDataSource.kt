/*
 * Contract for photo access: listing gallery entries as strings, picking photos or taking one with
 * the camera through an Activity, and turning string references into File objects.
 */
package ru.brivavia.domain.device

import android.app.Activity

import io.reactivex.Single

import java.io.File

interface PhotoDataSource {
    fun loadPhotoFromGallery(): Single<List<String>>
    fun pickPhotosFromGallery(
            activity: Activity,
            isMultiplePhotoSelection: Boolean
    ): Single<List<File>>

    fun makePhotoByCamera(activity: Activity): Single<File>
    fun handlePhotoUri(array: List<String>): Single<List<File>>
}
