/*
 * Shows a user's resume and lets the viewer download it as a PDF. onCreate sets up the loading and
 * error views, wires the education and work lists, and builds a presenter with the user id from
 * the intent. The presenter reports back through ResumePresenter.View to switch between the
 * loading, content and error states, to fill the lists and text fields, and to open the downloaded
 * file. The edit action is shown only when the viewed id equals the signed-in id. Returning from
 * any activity started for a result reloads the profile.
 */
package ru.brivavia.user.resume

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.decorator.LineDividerDecorator
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.BigUser
import ru.brivavia.domain.users.University
import ru.brivavia.domain.users.Work
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.resume.delegates.UniversityDelegate
import ru.brivavia.user.resume.delegates.WorkDelegate
import ru.brivavia.user.resume.education.ResumeUniversityActivity
import ru.brivavia.user.resume.work.ResumeWorkActivity
import ru.brivavia.user.settings.about_me.AboutMeSettingsActivity
import ru.brivavia.utils.DateUtil
import ru.brivavia.utils.FileHandlingUtils

class ResumeActivity : BaseActivity(), LoadState, ResumePresenter.View {

    /**
     * Assigned at the end of onCreate. onCreateOptionsMenu and the menu handlers read it, so they
     * depend on onCreate having finished.
     */
    private lateinit var presenter: ResumePresenter

    /**
     * The adapters are created with the activity so the click lambdas in setupRecyclerView can
     * look up their items by position.
     */
    private val workAdapter = DelegationAdapter()
    private val universityAdapter = DelegationAdapter()

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    /**
     * The root view is looked up again on each access, not cached.
     */
    override val mainView: View get() = findViewById<CoordinatorLayout>(ru.brivavia.app.R.id.vgRoot)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_resume)

        // The load and error views are added and switched to loading before the presenter starts,
        // so the first request begins with the loading state on screen.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        switchToLoad(false)

        setupRecyclerView()

        Amplitude.getInstance().logEvent("Opened ResumeActivity")

        // If the extra is missing, -1 is passed on as the user id.
        presenter = ResumePresenter(
                this,
                intent.getLongExtra(EXTRA_USER_ID, -1),
                Injection.provideAuthDataSource(this),
                Injection.provideGetBigUser(),
                Injection.provideDownloadCV(),
                Injection.uiScheduler
        )
        // start calls getProfile, which shows loading again and subscribes to the profile request.
        presenter.start()
    }

    override fun openDownloadedAttachment(uri: Uri) {
        // The MIME type is fixed to PDF, matching the .pdf file the presenter writes.
        FileHandlingUtils.openDownloadedAttachment(this, uri, "application/pdf")
    }

    fun setupRecyclerView() {
        findViewById<RecyclerView>(ru.brivavia.app.R.id.rvEducation).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ru.brivavia.app.R.id.rvWorkExperience).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(ru.brivavia.app.R.id.rvEducation).adapter = universityAdapter
        findViewById<RecyclerView>(ru.brivavia.app.R.id.rvWorkExperience).adapter = workAdapter

        // The click lambda gets an adapter position and casts that item to University, relying on
        // onMyUserLoaded filling this list only from user.info.educations.
        universityAdapter.delegatesManager.addDelegate(
                UniversityDelegate(this, { position ->
                    val university = universityAdapter.items[position] as University
                    openUniversityDetails(university)
                })
        )

        // The same position lookup as above, relying on the list being filled from
        // user.info.workExperiences.
        workAdapter.delegatesManager.addDelegate(
                WorkDelegate(this, { position ->
                    val work = workAdapter.items[position] as Work
                    openWorkDetails(work)
                })
        )

        // A single decorator instance is shared by both lists.
        val decorator = createItemDivider()

        findViewById<RecyclerView>(ru.brivavia.app.R.id.rvEducation).addItemDecoration(decorator)
        findViewById<RecyclerView>(ru.brivavia.app.R.id.rvWorkExperience).addItemDecoration(decorator)
    }

    private fun createItemDivider(): LineDividerDecorator {
        // Insets the divider by getDp(16f) on the left and right and by 0 on the top and bottom,
        // with a line thickness of 1f.
        val dp = DimensionUtils.getDp(16f)
        return LineDividerDecorator(
                ContextCompat.getColor(this, R.color.dark_divider),
                1f,
                Rect(dp, 0, dp, 0)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_resume, menu)
        // Edit is offered only for the viewer's own profile. For example, a missing extra gives a
        // userId of -1, which hides edit unless myUserId is also -1.
        menu.findItem(R.id.action_edit).isVisible = presenter.myUserId == presenter.userId
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // download shows loading and then reports back through showContent with
            // openDownloadedAttachment, or through showError.
            R.id.action_download -> {
                presenter.download()
                true
            }
            R.id.action_edit -> {
                // Тут всегда откроется редактирование своего профиля
                // так как здесь открыт просмотр собсна своего профиля
                startActivityForResult(AboutMeSettingsActivity.createIntent(this), REQUEST_EDIT)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openUniversityDetails(place: University) {
        startActivity(ResumeUniversityActivity.createIntent(this, place))
    }

    private fun openWorkDetails(place: Work) {
        startActivity(ResumeWorkActivity.createIntent(this, place))
    }

    /**
     * Replaces both lists with the loaded entries and fills each text field, writing "-" for an
     * empty or missing value.
     */
    override fun onMyUserLoaded(user: BigUser) {
        // TODO: Может можно всё это автоматизировать через DataBinding?

        universityAdapter.replaceAll(user.info.educations)
        workAdapter.replaceAll(user.info.workExperiences)

        // The first and last names are checked with isEmpty, so they are treated as non-null; the
        // other fields allow null.
        findViewById<TextView>(ru.brivavia.app.R.id.tvName).text = if (user.firstName.isEmpty()) "-" else user.firstName
        findViewById<TextView>(ru.brivavia.app.R.id.tvLastName).text = if (user.lastName.isEmpty()) "-" else user.lastName
        findViewById<TextView>(ru.brivavia.app.R.id.tvSubdivision).text = if (user.subdivision.isNullOrEmpty()) "-" else user.subdivision
        findViewById<TextView>(ru.brivavia.app.R.id.tvTitle).text = if (user.position.isNullOrEmpty()) "-" else user.position
        findViewById<TextView>(ru.brivavia.app.R.id.tvAboutMe).text = if (user.info.aboutMe.isNullOrEmpty()) "-" else user.info.aboutMe
        findViewById<TextView>(ru.brivavia.app.R.id.tvHobby).text = if (user.info.hobby.isNullOrEmpty()) "-" else user.info.hobby
        findViewById<TextView>(ru.brivavia.app.R.id.tvBirthday).text = if (user.info.birthDate == null) {
            "-"
        } else {
            // Converts the birth date's millisecond time to seconds for DateUtil. For example,
            // 946684800000 becomes 946684800.
            DateUtil.getDateStringFromTimestamp(this, user.info.birthDate!!.time / 1000)
        }
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError(true)
    }

    /**
     * The retry action calls getProfile directly, without going through start.
     */
    override fun reloadAction() {
        presenter.getProfile()
    }

    /**
     * This runs for every request code and result code, including a cancelled edit, so the profile
     * is reloaded after each return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Мы пришли со страницы настроек, поэтому надо обновить профиль
        presenter.start()
    }

    /**
     * The presenter is stopped before the activity's own teardown.
     */
    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_USER_ID = "EXTRA_USER_ID"
        const val REQUEST_EDIT = 0

        /**
         * Stores the id as a Long extra, which onCreate reads back with getLongExtra.
         */
        fun createIntent(context: Context, userId: Long): Intent {
            val intent = Intent(context, ResumeActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            return intent
        }
    }
}
