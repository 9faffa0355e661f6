/*
 * Shows one university entry of a resume on a read-only screen. createIntent stores the University
 * as its toString text. onCreate turns that text back into a University with toUniversity and
 * passes it to ResumeUniversityPresenter. The presenter's start() calls showContent right away
 * when the entry is present. showContent switches the load/error wrapper to the main view and
 * fills three lazily found text views.
 */
package ru.brivavia.user.resume.education

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.amplitude.api.Amplitude

import ru.brivavia.app.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.University
import ru.brivavia.domain.users.toUniversity
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.DateUtil

class ResumeUniversityActivity : BaseActivity(), LoadState,
    ResumeUniversityPresenter.View {

    companion object {
        const val EXTRA_UNIVERSITY = "EXTRA_UNIVERSITY"

        /**
         * The extra is plain text, so the receiver must parse it with toUniversity. If the extra
         * is missing, the presenter gets null and shows nothing.
         */
        fun createIntent(context: Context, uni: University): Intent {
            val intent = Intent(context, ResumeUniversityActivity::class.java)
            intent.putExtra(EXTRA_UNIVERSITY, uni.toString())
            return intent
        }
    }

    private lateinit var presenter: ResumeUniversityPresenter

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    /**
     * Looked up again on every access instead of being cached, so vgRoot must be in the layout set
     * in onCreate.
     */
    override val mainView: View
        get() = findViewById<NestedScrollView>(R.id.vgRoot)

    @SuppressLint("DefaultLocale")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run first: the lazy text views and mainView use findViewById, which returns
        // null before a layout is set.
        setContentView(ru.cherkizovo.R.layout.activity_university_info)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setListeners()
        Amplitude.getInstance().logEvent("Opened ResumeUniversityActivity")

        val uni = intent.getStringExtra(EXTRA_UNIVERSITY)

        presenter = ResumeUniversityPresenter(
            this,
            uni?.toUniversity(),
            Injection.uiScheduler
        )
        // start() calls showContent synchronously, so it has to come after the layout and the
        // load/error views are set up.
        presenter.start()


    }

    override fun showContent(uni: University) {
        this.switchToMain(true)
        tvDescription.text = uni.description
        tvUniversity.text = uni.title
        // timestamp is passed in seconds
        tvYear.text = DateUtil.getDateStringFromTimestamp(this, uni.dateCompletion!!.time / 1000)
    }

    override fun showLoading() {
        this.switchToLoad(true)
    }

    override fun reloadAction() {

    }

    private val tvDescription: TextView by lazy {
        findViewById<TextView>(R.id.tvDescription)
    }

    private val tvUniversity: TextView by lazy {
        findViewById<TextView>(R.id.tvUniversity)
    }

    private val tvYear: TextView by lazy {
        findViewById<TextView>(R.id.tvYear)
    }

    fun setListeners() {

    }

}
