/*
 * Shows one work-history entry of a resume on a read-only screen. createIntent stores the Work as
 * its toString text under EXTRA_WORK. onCreate turns that text back into a Work with toWork and
 * passes it to ResumeWorkPresenter, whose start() calls showContent at once when the entry is
 * present. showContent fills in the company, position and description, and formats the start and
 * optional end of the period. When there is no end date, it hides both ending rows. The layout and
 * load/error views are set up before the presenter starts, because showContent runs inside
 * start().
 */
package ru.brivavia.user.resume.work

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.amplitude.api.Amplitude

import ru.brivavia.app.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.Work
import ru.brivavia.domain.users.toWork
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.DateUtil

class ResumeWorkActivity : BaseActivity(), LoadState,
    ResumeWorkPresenter.View {

    companion object {
        const val EXTRA_WORK = "cEXTRA_WORK"

        /**
         * The extra is plain text that the receiver parses with toWork. If the extra is missing,
         * the presenter gets null and shows nothing.
         */
        fun createIntent(context: Context, work: Work): Intent {
            val intent = Intent(context, ResumeWorkActivity::class.java)
            intent.putExtra(EXTRA_WORK, work.toString())
            return intent
        }
    }

    private lateinit var presenter: ResumeWorkPresenter

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    override val mainView: View
        get() = findViewById<NestedScrollView>(R.id.vgRoot)

    @SuppressLint("DefaultLocale")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run first: every lazy view below and mainView use findViewById, which returns
        // null before a layout is set.
        setContentView(ru.cherkizovo.R.layout.activity_work_info)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        Amplitude.getInstance().logEvent("Opened ResumeWorkActivity")

        val workIntent = intent.getStringExtra(EXTRA_WORK)

        presenter = ResumeWorkPresenter(
            this,
            workIntent?.toWork(),
            Injection.uiScheduler
        )
        // start() calls showContent synchronously, so it stays last in onCreate.
        presenter.start()
    }

    override fun showContent(workPlace: Work) {
        this.switchToMain(true)
        tvCompanyName.text = workPlace.title
        tvPosition.text = workPlace.position
        tvDescription.text = workPlace.description

        // timestamps are passed in seconds
        tvBeginning.text = DateUtil.getDateStringFromTimestamp(this, workPlace.period.start.time / 1000)
        // The end date is optional. When it is set, it is converted like the start: 1500000000000
        // ms becomes 1500000000 s before formatting. When it is null, tvEnding is left untouched.
        workPlace.period.end?.let{
            tvEnding.text = DateUtil.getDateStringFromTimestamp(this, it.time / 1000)
        }
        // With no end date, both the ending title row and its value row are hidden. No branch here
        // makes them visible again.
        if (workPlace.period.end == null) {
            rlEndingTitle.visibility = View.GONE
            rlEnding.visibility = View.GONE
        }
    }

    override fun showLoading() {
        this.switchToLoad(true)
    }

    override fun reloadAction() {

    }

    private val tvCompanyName: TextView by lazy {
        findViewById<TextView>(R.id.tvCompanyName)
    }

    private val tvPosition: TextView by lazy {
        findViewById<TextView>(R.id.tvPosition)
    }

    private val tvBeginning: TextView by lazy {
        findViewById<TextView>(R.id.tvBeginning)
    }

    private val tvEnding: TextView by lazy {
        findViewById<TextView>(R.id.tvEnding)
    }

    private val tvDescription: TextView by lazy {
        findViewById<TextView>(R.id.tvDescription)
    }

    private val rlEndingTitle: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.rlEndingTitle)
    }

    private val rlEnding: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.rlEnding)
    }

}
