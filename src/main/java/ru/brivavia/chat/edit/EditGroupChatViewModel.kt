/*
 * Holds the state of the group-chat edit screen and does its server calls. Whether chat was parsed
 * from the saved state decides between creating a new group and editing an existing one.
 * pickAvatar only prepares a local picture and keeps its path, and nothing is uploaded until save.
 * save first creates or updates the chat. When a picture was picked, it then uploads that picture
 * as a multipart part and copies the returned photo onto the chat. Results and errors reach the
 * activity through the LiveData fields. onSaving is true while a save runs. onSaved and onError
 * carry Event wrappers.
 */
package ru.brivavia.chat.edit

import android.app.Activity
import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import ru.cherkizovo.R
import ru.brivavia.base.extensions.Event
import ru.brivavia.base.extensions.postEvent
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.main.BaseViewModel
import ru.brivavia.utils.BitmapUtilsChat
import ru.brivavia.utils.RxBus

import timber.log.Timber

/**
 * Makes a group chat of the people chosen ("extra.CHAT_USERS", ChatUser JSON strings), or edits
 * the group of "extra.CHAT": its name, picture and members. A saved chat is also posted on the
 * global bus, so the chat list shows it.
 */
class EditGroupChatViewModel @Inject constructor(
    val photoDataSource: PhotoDataSource,
    val localDataSource: LocalDataSource,
    val messageDataSource: MessageDataSource,
    val globalBus: RxBus<Any>,
    savedStateHandle: SavedStateHandle,
    application: Application
) : BaseViewModel(application) {

    /**
     * Null while a new group is being made.
     */
    val chat: ChatModel? = savedStateHandle.get<String>("extra.CHAT")?.let { ChatModel.fromString(it) }

    /**
     * For an edited chat its own users are used. Otherwise the CHAT_USERS strings are parsed, and
     * a missing extra gives an empty list.
     */
    val users: List<ChatUser> = chat?.users
        ?: savedStateHandle.get<ArrayList<String>>("extra.CHAT_USERS").orEmpty().map { ChatUser.fromString(it) }

    /**
     * Carries the path of the prepared picture for the preview.
     */
    val onAvatarPicked = MutableLiveData<String>()
    val onSaving = MutableLiveData<Boolean>()
    val onSaved = MutableLiveData<Event<ChatModel>>()
    val onError = MutableLiveData<Event<String>>()

    /**
     * Set only by a successful pickAvatar, and read by save to decide whether to upload a picture.
     */
    private var avatarPath: String? = null

    /**
     * One picture from the gallery, made smaller and turned upright.
     */
    fun pickAvatar(activity: Activity) {
        // The picked file is reduced and its orientation fixed on the computation scheduler. The
        // result is delivered on the main thread, where LiveData.value may be set.
        subscriptions += photoDataSource.pickPhotosFromGallery(activity, false)
            .observeOn(Schedulers.computation())
            .flatMap { files ->
                val original = files.first()
                // The orientation fix reads the original file's path together with the compressed
                // result.
                BitmapUtilsChat.compressImage(appContext, original)
                    .flatMap { BitmapUtilsChat.fixOrientation(appContext, it, original.absolutePath) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = {
                avatarPath = it.path
                onAvatarPicked.value = it.path
            }, onError = ::showError)
    }

    /**
     * Creates the group with [members], or saves the changed name, members and picture of the
     * edited one.
     */
    fun save(name: String, members: List<ChatUser>) {
        // A blank name only posts the chat_name_required error. Nothing is sent.
        if (name.isBlank()) return postEvent(onError, appContext.getString(R.string.chat_name_required))
        val edited = chat
        val saving: Single<ChatModel> = if (edited == null) {
            // A new group is created with the member ids, a fresh random UUID string and the name.
            // The call's result is mapped to its chat.
            messageDataSource.createGroupChat(members.map { it.id }, UUID.randomUUID().toString(), name).map { it.chat }
        } else {
            // Added and removed members are found by equality against the chat's current users.
            // For users [A, B, D] and members [A, B, C], added is [C.id] and removed is [D.id].
            val added = members.filterNot { it in edited.users }.map { it.id }
            val removed = edited.users.filterNot { it in members }.map { it.id }
            // takeIf turns each unneeded call into null, and listOfNotNull drops it. concat runs
            // the rest one after another in the order rename, add, remove, and stops at the first
            // error. With nothing changed the list is empty and completes at once.
            Single.concat(listOfNotNull(
                messageDataSource.renameChat(edited.id, name).takeIf { name != edited.title },
                messageDataSource.addParticipant(edited.id, added).takeIf { added.isNotEmpty() },
                messageDataSource.removeParticipant(edited.id, removed).takeIf { removed.isNotEmpty() }
            )).ignoreElements().toSingle {
                // The local chat is changed only after every call has succeeded, so a failure
                // leaves chat with its old title and users.
                edited.title = name
                edited.users = ArrayList(members)
                edited
            }
        }
        // Set on the main thread before the chain starts. doFinally runs after observeOn, so it
        // resets the flag on the main thread too.
        onSaving.value = true
        subscriptions += saving
            .flatMap { saved ->
                avatarPath?.let { path ->
                    val file = File(path)
                    val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaType()))
                    // The photo from the upload result is copied onto the saved chat, which then
                    // continues down the chain.
                    messageDataSource.uploadChatAvatar(saved.id, part).map { saved.apply { photo = it.photo } }
                } ?: Single.just(saved)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { onSaving.value = false }
            .subscribeBy(onSuccess = {
                globalBus.send(it)
                postEvent(onSaved, it)
            }, onError = ::showError)
    }

    /**
     * Logs the error. An error without a message shows the generic chat_error text.
     */
    private fun showError(error: Throwable) {
        Timber.e(error)
        postEvent(onError, error.message ?: appContext.getString(R.string.chat_error))
    }
}
