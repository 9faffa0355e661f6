/*
 * Android screen where the user replaces their avatar by camera or gallery and picks an active
 * photo layer from a grid. onCreate builds the load/error views, the picker button and a
 * three-column RecyclerView, then creates and starts a PhotoSettingsPresenter from injected
 * dependencies. The presenter reports back through the View callbacks (setData, displayPhotolayer,
 * setActivePhotolayer, showError and the load-state switches). Taps, pull-to-refresh and retry go
 * back into the presenter, and onDestroy stops it.
 */
package ru.brivavia.user.settings.photo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.jetbrains.anko.toast
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.network.response.Photolayer
import ru.brivavia.domain.users.User
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.old.edit.photolayer.GridSpacingItemDecoration

/**
 * Экран настроек фотографий.
 **/
class PhotoSettingsActivity : BaseActivity(), LoadState, PhotoSettingsPresenter.View {

    /**
     * Required by LoadState; showError writes the presenter's message here.
     */
    override lateinit var tvErrorMessage: TextView

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var adapter: DelegationAdapter

    private lateinit var presenter: PhotoSettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_settings)

        // Views, listeners and the adapter are prepared before the presenter is created and
        // started, so its first callbacks find them in place.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setListeners()
        setupRecyclerView()

        // The click and refresh lambdas registered above read presenter only when they fire, so
        // assigning it here, after they are set, is enough.
        presenter = PhotoSettingsPresenter(
                this,
                Injection.provideGetMyUser(this),
                Injection.providePhotoDataSource(this),
                Injection.provideUpdateMyUserAvatar(),
                Injection.provideGetPhotolayers(),
                Injection.provideSetPhotolayer(),
                Injection.uiScheduler)
        presenter.start()
    }

    fun setListeners() {
        findViewById<TextView>(ru.brivavia.app.R.id.tvNewPhoto).onClick {
            showPickerPhotoDialog()
        }
    }

    private fun showPickerPhotoDialog() {
        // mapOf keeps insertion order, so each dialog row's position equals its key: tapping the
        // second row gives which = 1, matching GALLERY_AVATAR.
        val items = mapOf(
                CAMERA_AVATAR to getString(R.string.photo_picker_make_photo),
                GALLERY_AVATAR to getString(R.string.photo_picker_from_gallery),
                CANCEL to getString(R.string.photo_picker_cancel)
        )

        AlertDialog.Builder(this)
                .setItems(items.values.toTypedArray()) { dialog, which ->
                    when (which) {
                        CAMERA_AVATAR -> presenter.makePhotoByCamera(this)
                        GALLERY_AVATAR -> presenter.pickPhotoFromGallery(this)
                        CANCEL -> dialog.dismiss()
                    }
                }
                .show()
    }

    override fun onDeniedPermission(message: String) {
        toast(message)
    }

    /**
     * Used when a permission is permanently refused; the positive button sends the user to the
     * app's system settings instead of asking again.
     */
    override fun onNeverAskedAgainPermission(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.permissions_alert_open_settings)) { _, _ ->
                    ContextUtils.openAppSettings(this)
                }
                .setCancelable(true)
                .show()
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity is torn down, so it does not keep calling
        // back into a destroyed view.
        presenter.stop()
        super.onDestroy()
    }

    override fun onAvatarPicked(path: String?) {
        // A null path is ignored, leaving the current avatar shown.
        path?.let { showAvatar(it) }
    }

    fun setupRecyclerView() {
        adapter = DelegationAdapter().apply {
            // The delegate's callback argument is used as an index into adapter.items, and the
            // item there is cast to Photolayer.
            delegatesManager.addDelegate(PhotolayerDelegate(this@PhotoSettingsActivity) {
                presenter.onPhotolayerClick(adapter.items[it] as Photolayer)
            })
        }

        with(findViewById<RecyclerView>(ru.brivavia.app.R.id.recyclerView)) {
            // Three columns; the spacing decoration below is also given 3 and must change with it.
            // Change animations are turned off, so setActivePhotolayer's full rebind does not
            // flash every cell.
            layoutManager = GridLayoutManager(this@PhotoSettingsActivity, 3)
            this@PhotoSettingsActivity.findViewById<RecyclerView>(ru.brivavia.app.R.id.recyclerView).layoutManager = layoutManager
            (itemAnimator as SimpleItemAnimator)
                    .supportsChangeAnimations = false
            addItemDecoration(GridSpacingItemDecoration(
                    3,
                    DimensionUtils.getDp(16f),
                    true))
            adapter = this@PhotoSettingsActivity.adapter
        }

        // The spinner started by this gesture is cleared in displayPhotolayer or showError.
        findViewById<SwipeRefreshLayout>(ru.brivavia.app.R.id.swipeLayout).setOnRefreshListener {
            presenter.reloadPhotolayers()
        }
    }

    override fun setData(user: User) {
        // Avatar and layer are applied independently, each only when the user has a value.
        user.avatar?.maxAvailable?.let { showAvatar(it) }
        user.photolayerUrl?.let { showPhotolayer(it) }
    }

    private fun showPhotolayer(avatarUri: String) {
        ImageLoader.loadAsCircular(
                findViewById(ru.brivavia.app.R.id.ivPhotolayer),
                avatarUri,
                null
        )
    }

    private fun showAvatar(avatarUri: String) {
        ImageLoader.loadAsCircular(
                findViewById(ru.brivavia.app.R.id.ivAvatar),
                avatarUri,
                R.drawable.bg_members_placeholder
        )
    }

    /**
     * Marks every layer whose imageUrl equals activeUrl. If none match, none are active and
     * ivPhotolayer keeps its image. If activeUrl is null, layers with a null imageUrl become
     * active and ivPhotolayer is cleared.
     */
    override fun setActivePhotolayer(activeUrl: String?) {
        adapter.items
                .filterIsInstance<Photolayer>()
                .forEach {
                    it.isActive = it.imageUrl == activeUrl
                    if (it.isActive) {
                        it.imageUrl?.let { showPhotolayer(it) } ?: findViewById<ImageView>(ru.brivavia.app.R.id.ivPhotolayer).setImageDrawable(null)
                    }
                }
        // Any item's flag may have changed, so the whole list is rebound.
        adapter.notifyDataSetChanged()
    }

    override fun displayPhotolayer(layers: List<Photolayer>) {
        adapter.run {
            // The list is replaced, not merged, so a reload leaves no stale layers.
            clear()
            addAll(layers)
        }

        findViewById<SwipeRefreshLayout>(ru.brivavia.app.R.id.swipeLayout).isRefreshing = false
    }

    override fun showError(text: String?) {
        switchToError(true)
        findViewById<SwipeRefreshLayout>(ru.brivavia.app.R.id.swipeLayout).isRefreshing = false
        tvErrorMessage.text = text
    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    /**
     * The pull-to-refresh container is the content that the load and error views swap with.
     */
    override val mainView: View get() = findViewById(ru.brivavia.app.R.id.swipeLayout)

    /**
     * Retry action from the error view.
     */
    override fun reloadAction() {
        presenter.reload()
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, PhotoSettingsActivity::class.java)

        /**
         * These values are both the map keys and the dialog row positions.
         */
        private const val CAMERA_AVATAR = 0
        private const val GALLERY_AVATAR = 1
        private const val CANCEL = 2
    }
}
