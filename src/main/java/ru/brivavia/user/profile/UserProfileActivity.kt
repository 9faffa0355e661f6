/*
 * Shows a profile that UserProfilePresenter loads for the user id in the intent, and passes taps
 * on it to the presenter. The presenter answers through the View methods, which fill the header,
 * follow button, wallet row, actions row and status. The user's posts are a
 * PublicationsListFragment placed in flPublications once user info arrives. The user field, set by
 * fillUserHeader, decides which menu items appear and whether errors replace the screen or only
 * show a toast. statusIcon and statusText mirror the shown status so the status editor opens
 * prefilled.
 */
package ru.brivavia.user.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amplitude.api.Amplitude
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.android.synthetic.main.activity_user_profile.*
import org.jetbrains.anko.toast
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.chat.chats.SingleChatActivity
import ru.brivavia.complaint.ComplaintActivity
import ru.brivavia.currency.MainBalanceActivity
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.users.User
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.group_and_user.PublicationsListFragment
import ru.brivavia.splash.SplashActivity
import ru.brivavia.user.badge.GiveThanksActivity
import ru.brivavia.user.more.MoreInfoActivity
import ru.brivavia.user.profile.delegates.UserInfo
import ru.brivavia.user.profile.status.SetStatusActivity
import ru.brivavia.user.settings.UserSettingsActivity

/**
 * A user's profile: header with status, follow, chat and thanks actions, the wallet on one's own
 * profile, and the user's posts below.
 */
class UserProfileActivity : BaseActivity(), LoadState, UserProfilePresenter.View {

    companion object {
        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val REQUEST_STATUS = 1

        /**
         * If the extra is missing, the presenter receives -1 as the user id.
         */
        fun createIntent(context: Context, userId: Long): Intent =
            Intent(context, UserProfileActivity::class.java).putExtra(EXTRA_USER_ID, userId)
    }

    override val mainView: View get() = vgRoot
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var presenter: UserProfilePresenter

    /**
     * Null until the presenter has given the header; the menu offers nothing before that.
     */
    private var user: User? = null
    /**
     * Updated by setStatus and passed to SetStatusActivity, so editing starts from the current
     * status.
     */
    private var statusIcon = ""
    private var statusText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        // The loading view is shown without animation before the presenter starts, so the screen
        // never shows an empty header.
        switchToLoad()
        Amplitude.getInstance().logEvent("Opened UserProfileActivity")

        presenter = UserProfilePresenter(
            this,
            Injection.provideGetMyOfflineUser(this),
            Injection.provideGetUserInfo(this),
            Injection.provideFollowUser(this),
            Injection.provideAuthDataSource(this),
            Injection.provideGetOfflineState(this),
            Injection.provideGetUserStats(),
            Injection.provideNetworkSettings(this),
            Injection.provideFollowerUsers(),
            Injection.provideGetWalletState(),
            Injection.provideUpdatePresenceStatus(),
            Injection.uiScheduler,
            Injection.provideHideAllUserPublications(),
            Injection.provideLocalDataSource(this),
            intent.getLongExtra(EXTRA_USER_ID, -1)
        )

        btnFollow.onClick {
            Amplitude.getInstance().logEvent("UserProfile: changed follow state")
            presenter.changeFollowState()
        }
        btnChat.onClick {
            Amplitude.getInstance().logEvent("UserProfile: opened chat")
            presenter.openChat()
        }
        btnReward.onClick {
            Amplitude.getInstance().logEvent("UserProfile: opened give thanks")
            startActivity(GiveThanksActivity.createIntent(this, presenter.user.id))
        }
        llBalance.onClick {
            Amplitude.getInstance().logEvent("UserProfile: opened balance")
            startActivity(MainBalanceActivity.createIntent(this))
        }
        presenter.start()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    override fun reloadAction() {
        // user stays set during a reload, so if the reload fails, showError only toasts and the
        // old profile stays visible.
        switchToLoad(true)
        presenter.reloadData()
    }

    /**
     * Opens the user's extended info; the header row of the posts list calls it.
     */
    fun onMoreClick() {
        startActivity(MoreInfoActivity.createIntent(this, presenter.user.id))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_user_profile, menu)
        return true
    }

    /**
     * Re-run after each invalidateOptionsMenu call. Before loading, every item is hidden. On one's
     * own profile, status, settings and QR appear. On someone else's, QR and complain appear, and
     * block appears only while that user is active.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val isLoaded = user != null
        // "Me" means the loaded user's id equals the presenter's selfUserId.
        val isMe = isLoaded && user!!.id == presenter.selfUserId
        menu.findItem(R.id.action_status).isVisible = isMe
        menu.findItem(R.id.action_settings).isVisible = isMe
        menu.findItem(R.id.action_qr).isVisible = isLoaded
        menu.findItem(R.id.action_block).isVisible = isLoaded && !isMe && presenter.isUserActive()
        menu.findItem(R.id.action_complain).isVisible = isLoaded && !isMe
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_status ->
                startActivityForResult(SetStatusActivity.createIntent(this, statusIcon, statusText), REQUEST_STATUS)
            R.id.action_qr -> presenter.openQR()
            R.id.action_settings -> startActivity(UserSettingsActivity.createIntent(this))
            // Blocking happens only on the positive button; cancel just closes the dialog.
            R.id.action_block -> AlertDialog.Builder(this)
                .setMessage(R.string.user_profile_block_question)
                .setPositiveButton(R.string.user_profile_block) { _, _ ->
                    Amplitude.getInstance().logEvent("UserProfile: blocked user")
                    presenter.blockUser()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            R.id.action_complain -> startActivity(ComplaintActivity.openPersonComplaint(this, presenter.user.fullName, presenter.user.id))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Missing extras become empty strings, so a result without them clears the shown status.
        if (requestCode == REQUEST_STATUS && resultCode == Activity.RESULT_OK && data != null) {
            val icon = data.getStringExtra(SetStatusActivity.EXTRA_ICON).orEmpty()
            val text = data.getStringExtra(SetStatusActivity.EXTRA_TEXT).orEmpty()
            presenter.updateStatus(icon, text)
            // The screen shows the new status at once, without waiting for the presenter.
            setStatus(icon, text)
        }
    }

    override fun fillUserHeader(user: User) {
        // Set before anything else so that errors from now on become toasts. The setUserActive
        // call below also invalidates the menu, so it fills in.
        this.user = user
        title = user.fullName
        tvName.text = user.fullName
        tvPosition.text = user.info.position
        ImageLoader.loadAsCircular(ivAvatar, user.avatar?.maxAvailable, R.drawable.bg_members_placeholder)
        // With no photolayer URL the view is hidden, though the loader is still called with null.
        ivPhotolayer.visibility = if (user.photolayerUrl == null) View.GONE else View.VISIBLE
        ImageLoader.loadAsCircular(ivPhotolayer, user.photolayerUrl)
        setStatus(user.presenceStatusIcon.orEmpty(), user.presenceStatus.orEmpty())
        setUserActive(presenter.isUserActive())
        switchToMain(true)
    }

    override fun showUserInfo(userInfo: UserInfo) {
        // Replaced on every load, so a reload also refreshes the posts and their header.
        runAction {
            // replace drops any earlier posts fragment, so repeated calls never stack lists.
            supportFragmentManager.beginTransaction()
                .replace(R.id.flPublications, PublicationsListFragment.ofUser(presenter.user.id, userInfo))
                .commit()
        }
    }

    override fun showError(message: String?) {
        // Once the profile is shown, a failed action only tells about itself.
        if (user == null) {
            tvErrorMessage.text = message
            switchToError(true)
        } else {
            message?.let { toast(it) }
        }
    }

    override fun changeFollowState(isFollowing: Boolean) {
        // The label names what a tap will do, so a followed user shows the unfollow text.
        btnFollow.setText(if (isFollowing) R.string.user_profile_unfollow else R.string.user_profile_follow)
    }

    override fun openQR(text: String) {
        Amplitude.getInstance().logEvent("UserProfile: opened QR")
        val size = DimensionUtils.getDp(240f)
        // ZXing returns a size-by-size BitMatrix, which is copied pixel by pixel into the bitmap
        // below.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // RGB_565 is enough because the image is only black and white and needs no alpha.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        for (x in 0 until size) {
            for (y in 0 until size) {
                // A set matrix cell is a dark module, and every other cell is painted white.
                bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        AlertDialog.Builder(this)
            .setView(ImageView(this).apply { setImageBitmap(bitmap) })
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showCurrency(text: String, image: Bitmap?) {
        llBalance.visibility = View.VISIBLE
        tvCurrency.text = text
        ivCurrency.setImageBitmap(image)
    }

    override fun setBalance(text: String) {
        tvBalance.text = text
    }

    override fun showActionReward() {
        btnReward.visibility = View.VISIBLE
    }

    override fun openInnerChat(user: User) {
        // The chat screen receives the User as its string form under this extra key.
        startActivity(Intent(this, SingleChatActivity::class.java).putExtra("extra.OUT_CHAT_USER_NEW", user.toString()))
    }

    override fun openOuterChat() {
        // A toast appears only when ContextUtils.openApp reports that it could not open the
        // messenger package.
        if (!ContextUtils.openApp(this, SplashActivity.getMessengerPackage(this))) {
            toast(R.string.messenger_chat_not_installed)
        }
    }

    override fun setStatus(icon: String, text: String) {
        statusIcon = icon
        statusText = text
        // Trimming drops the separating space when one part is empty: an empty icon with text
        // "busy" shows "busy", and both empty gives "", which hides the view.
        tvStatus.text = "$icon $text".trim()
        tvStatus.visibility = if (tvStatus.text.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun showActions() {
        llActions.visibility = View.VISIBLE
    }

    override fun hideActions() {
        llActions.visibility = View.GONE
    }

    override fun setUserActive(isActive: Boolean) {
        // An inactive or blocked user's posts are not shown.
        tvInactive.visibility = if (isActive) View.GONE else View.VISIBLE
        flPublications.visibility = if (isActive) View.VISIBLE else View.GONE
        // Re-runs onPrepareOptionsMenu, so the block item follows the user's active state.
        invalidateOptionsMenu()
    }

    override fun showToast(textId: Int) {
        toast(textId)
    }
}
