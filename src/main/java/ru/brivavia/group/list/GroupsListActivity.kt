/*
 * Picks which group list to show when this screen opens and hosts it in a tab pager. Callers build
 * the launching Intent with the companion factories, which set marker extras. onCreate reads those
 * extras, or else a share action and its MIME type, and turns them into at most one
 * GroupListFragmentNew. That fragment goes to GroupsPagerAdapter: when it is null the adapter
 * shows its two default tabs and the tab strip stays visible; otherwise the pager holds just that
 * fragment and the strip is hidden. The search view is styled here and handed out through
 * getMaterialSearchView.
 */
package ru.brivavia.group.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.search.material.library.MaterialSearchView
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DrawableUtils
import timber.log.Timber

class GroupsListActivity : BaseActivity(), MaterialSearchViewProviderNew {

    /**
     * MIME type patterns matched against the incoming Intent type in onCreate; TEXT_PREFIX is
     * compared for exact equality, the other two only as prefixes.
     */
    companion object {
        const val TEXT_PREFIX = "text/plain"
        const val IMAGE_PREFIX = "image/"
        const val VIDEO_PREFIX = "video/"

        private const val EXTRA_IS_FOR_PUBLISH_IN_GROUP = "ru.cherkizovo.extra.IS_FOR_PUBLISH_IN_GROUP"
        private const val EXTRA_IS_FOR_REPOST_IN_GROUP = "ru.cherkizovo.extra.IS_FOR_REPOST_IN_GROUP"
        private const val EXTRA_POST_ID = "ru.cherkizovo.extra.POST_ID"
        private const val EXTRA_USER_ID = "EXTRA_USER_ID"

        fun forOpenGroup(context: Context) = Intent(context, GroupsListActivity::class.java)

        /**
         * Only the presence of this extra is checked later, so the true value itself is never
         * read.
         */
        fun forPublishInGroup(context: Context) = Intent(context, GroupsListActivity::class.java)
                .putExtra(EXTRA_IS_FOR_PUBLISH_IN_GROUP, true)

        /**
         * postId travels under EXTRA_POST_ID and is read back with -1 as the default when it is
         * absent.
         */
        fun forRepostInGroup(context: Context, postId: Long) = Intent(context, GroupsListActivity::class.java)
                .putExtra(EXTRA_IS_FOR_REPOST_IN_GROUP, true)
                .putExtra(EXTRA_POST_ID, postId)

        fun forViewingUserGroups(context: Context, userId: Long) = Intent(context, GroupsListActivity::class.java)
                .putExtra(EXTRA_USER_ID, userId)
    }

    override fun getMaterialSearchView(): MaterialSearchView {
        return findViewById(ru.brivavia.app.R.id.searchView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list_new)

        //Toolbar for searchingScreen
        val toolbar = findViewById<MaterialSearchView>(ru.brivavia.app.R.id.searchView)
        toolbar.setBackIcon(DrawableUtils.loadVector(R.drawable.ic_menu_arr_back, this))
        toolbar.setCloseIcon(DrawableUtils.loadVector(R.drawable.ic_menu_search_close, this))
        toolbar.setVoiceIcon(DrawableUtils.loadVector(R.drawable.ic_menu_mic, this))

        // Branch order decides precedence: the explicit extras set by the factories are tested
        // before any share action, so an Intent carrying both follows the factory branch.
        // forOpenGroup sets no extra and, without a share action, ends in the else branch with
        // null.
        val fragment = when {
            intent.hasExtra(EXTRA_IS_FOR_PUBLISH_IN_GROUP) -> {
                GroupListFragmentNew.forPublishInGroup()
            }
            intent.hasExtra(EXTRA_IS_FOR_REPOST_IN_GROUP) -> {
                val postId = intent.getLongExtra(EXTRA_POST_ID, -1)
                GroupListFragmentNew.forRepostInGroup(postId)
            }
            intent.hasExtra(EXTRA_USER_ID) -> {
                val userId = intent.getLongExtra(EXTRA_USER_ID, 0L)
                GroupListFragmentNew.forOpenGroupOfUser(userId)
            }
            // For a single share, an exact text/plain type that carries EXTRA_TEXT becomes a text
            // post. A type of image/png goes to the image handler, while application/pdf, or
            // text/plain without EXTRA_TEXT, falls through to the document handler.
            intent?.action == Intent.ACTION_SEND -> {
                when {
                    TEXT_PREFIX == intent.type && intent.getStringExtra(Intent.EXTRA_TEXT) != null -> handleSendText(intent)
                    intent.type?.startsWith(IMAGE_PREFIX) == true -> handleSendImage(intent)
                    intent.type?.startsWith(VIDEO_PREFIX) == true -> handleSendVideo(intent)
                    else -> handleSendFile(intent)
                }
            }
            intent?.action == Intent.ACTION_SEND_MULTIPLE && intent.type?.startsWith(IMAGE_PREFIX) == true -> {
                handleSendMultipleImages(intent)
            }
            intent?.action == Intent.ACTION_SEND_MULTIPLE && intent.type?.startsWith(VIDEO_PREFIX) == true -> {
                handleSendMultipleVideos(intent)
            }
            intent?.action == Intent.ACTION_SEND_MULTIPLE -> {
                handleSendMultipleFiles(intent)
            }
            else -> null
        }

        val pagerAdapter = GroupsPagerAdapter(this, fm = this, singleFragment = fragment)
        findViewById<ViewPager2>(ru.brivavia.app.R.id.viewPager).adapter = pagerAdapter

        // Tab titles come from pages by position. pages always has two entries, so in
        // single-fragment mode only position 0 is ever asked for, and that tab is hidden anyway.
        TabLayoutMediator(findViewById<TabLayout>(ru.brivavia.app.R.id.tabLayout), findViewById<ViewPager2>(ru.brivavia.app.R.id.viewPager)) { tab, position ->
            tab.text = pagerAdapter.pages[position]
        }.attach()

        findViewById<ViewPager2>(ru.brivavia.app.R.id.viewPager).adapter?.notifyDataSetChanged()

        // If a fragment for publishing or the like is set, the tabs should be gone
        if (fragment == null) {
            findViewById<TabLayout>(ru.brivavia.app.R.id.tabLayout).visibility = View.VISIBLE
        } else {
            findViewById<TabLayout>(ru.brivavia.app.R.id.tabLayout).visibility = View.GONE
        }
    }

    /**
     * Called only when EXTRA_TEXT is present; a plain-text share without it goes to the document
     * branch instead.
     */
    private fun handleSendText(intent: Intent) = GroupListFragmentNew.forPublishInGroupText(intent.getStringExtra(Intent.EXTRA_TEXT)!!)

    /**
     * Each stream handler asserts that EXTRA_STREAM is present, so a share Intent without it
     * throws NullPointerException during onCreate.
     */
    private fun handleSendImage(intent: Intent) = GroupListFragmentNew.forPublishInGroupImage((intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM))!!)

    private fun handleSendVideo(intent: Intent): GroupListFragmentNew {
        Timber.i("Handling video")
        return GroupListFragmentNew.forPublishInGroupVideo((intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM))!!)
    }

    private fun handleSendFile(intent: Intent) = GroupListFragmentNew.forPublishInGroupDocument((intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM))!!)

    private fun handleSendMultipleImages(intent: Intent) = GroupListFragmentNew.forPublishInGroupImages((intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM))!!)

    private fun handleSendMultipleVideos(intent: Intent) = GroupListFragmentNew.forPublishInGroupVideos((intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM))!!)

    private fun handleSendMultipleFiles(intent: Intent) = GroupListFragmentNew.forPublishInGroupDocuments((intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM))!!)
}
