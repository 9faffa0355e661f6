/*
 * Drives the photo settings screen: it loads the current user, then the available photolayers,
 * lets the user switch the active photolayer, and takes or picks a photo to upload as the avatar.
 * Loading runs getMe, then getAllPhotolayers, then setPhotolayers, in that order, so the active
 * layer is only marked once the user's layer URL is known. Every Rx chain is added to the
 * inherited subscriptions. Failures are logged and shown through View.showError, except permission
 * errors, which have their own view callbacks.
 */
package ru.brivavia.user.settings.photo

import android.app.Activity
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.device.photo.errors.NeverAskedAgainPermissionException
import ru.brivavia.data.device.photo.errors.PermissionDeniedException
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.network.response.Photolayer
import ru.brivavia.domain.users.GetAvailablePhotolayers
import ru.brivavia.domain.users.GetMyUser
import ru.brivavia.domain.users.SetPhotolayer
import ru.brivavia.domain.users.UploadMyUserAvatar
import ru.brivavia.domain.users.User
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class PhotoSettingsPresenter(
    private val view: View,
    private val getMyUser: GetMyUser,
    val photoDataSource: PhotoDataSource,
    private val uploadMyUserAvatar: UploadMyUserAvatar,
    private val getPhotolayers: GetAvailablePhotolayers,
    private val setPhotolayer: SetPhotolayer,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Image URL of the active photolayer as known on the device, or null when none is set. The
     * view receives this URL through setActivePhotolayer.
     */
    var localPhotolayerUrl: String? = null
    /**
     * Assigned in getMe before the photolayers are requested, because localPhotolayerUrl is
     * seeded from user.photolayerUrl.
     */
    lateinit var user: User

    override fun start() = getMe()

    fun getMe() {
        view.showLoading()

        subscriptions +=
            getMyUser.execute(null)
                .observeOn(uiScheduler)
                .subscribe({
                    user = it
                    localPhotolayerUrl = user.photolayerUrl
                    with (view) {
                        setData(user)
                    }
                    // Photolayers are requested only after the user has loaded. If getMyUser
                    // fails, they are never requested.
                    getAllPhotolayers()
                }, { error ->
                    Timber.e(error)
                    view.showError(error.message)

                })
    }

    /**
     * Unlike getMe, this chain uses the io and main-thread schedulers directly rather than the
     * injected uiScheduler.
     */
    private fun getAllPhotolayers() {
        subscriptions +=
            getPhotolayers.execute(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    setPhotolayers(response)
                }, { error ->
                    Timber.e(error)
                    view.showError(error.message)
                })
    }

    private fun setPhotolayers(layers: List<Photolayer>) {

        // The first entry without an image stands for "no photolayer"
        val layersArray = mutableListOf(Photolayer(null, null))
        layersArray.addAll(layers)

        view.displayPhotolayer(layersArray)
        view.setActivePhotolayer(localPhotolayerUrl)
        view.showContent()
    }

    fun onPhotolayerClick(layer: Photolayer) {
        // Local state changes only after the server accepts the choice. On error, the previously
        // active layer stays highlighted.
        subscriptions += setPhotolayer.execute(layer.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                localPhotolayerUrl = layer.imageUrl
                view.setActivePhotolayer(localPhotolayerUrl)
                Timber.i("Photolayer set successfuly")
            }, {
                Timber.e(it)
                view.showError(it.message)
            })
    }

    fun makePhotoByCamera(activity: Activity) = getPhoto(photoDataSource.makePhotoByCamera(activity))

    /**
     * Only the first picked file is used. An empty result makes files[0] throw inside map, which
     * reaches onError and then showError.
     */
    fun pickPhotoFromGallery(activity: Activity) =  getPhoto(photoDataSource.pickPhotosFromGallery(activity, false).map { files -> files[0] })

    private fun getPhoto(action: Single<File>) {
        subscriptions += action
            .subscribeOn(uiScheduler)
            .observeOn(uiScheduler)
            .subscribeWith(object : DisposableSingleObserver<File>() {
                override fun onSuccess(avatarFile: File) {
                    Timber.d("onAvatarPicked:: file = ${avatarFile.absolutePath}")
                    uploadMyUserAvatar(avatarFile.absolutePath)
                }

                override fun onError(error: Throwable) {
                    Timber.d(error)
                    // A permission exception with a null message reaches neither permission
                    // callback nor showError, so the view is not notified.
                    when (error) {
                        is NeverAskedAgainPermissionException -> error.message?.let { view.onNeverAskedAgainPermission(it) }
                        is PermissionDeniedException -> error.message?.let { view.onDeniedPermission(it) }
                        else -> view.showError(error.message)
                    }
                }
            })
    }

    /**
     * After the upload completes, the user is fetched again, so the avatar URL shown is the one
     * the server now holds. doOnSuccess clears the loading state before onAvatarPicked runs. On
     * failure the view gets showError instead.
     */
    fun uploadMyUserAvatar(avatarPath: String) {
        view.showLoading()

        subscriptions +=
            uploadMyUserAvatar.execute(UploadMyUserAvatar.Params(avatarPath))
                .andThen(getMyUser.execute(null))
                .observeOn(uiScheduler)
                .doOnSuccess {
                    view.showContent()
                }
                .subscribe({
                    // Passes null when the refreshed user has no avatar.
                    view.onAvatarPicked(it.avatar?.maxAvailable)
                }, {
                    view.showError(it.message)
                })
    }

    fun reload() = getMe()

    /**
     * Refetches only the layer list and keeps the current localPhotolayerUrl.
     */
    fun reloadPhotolayers() = getAllPhotolayers()

    interface View {

        fun setData(user: User)

        fun showLoading()

        fun showContent()

        fun showError(text: String?)

        fun displayPhotolayer(layers: List<Photolayer>)

        fun setActivePhotolayer(id: String?)

        fun onAvatarPicked(path: String?)

        fun onDeniedPermission(message: String)

        fun onNeverAskedAgainPermission(message: String)
    }
}
