/*
 * Edit form for my profile. The presenter loads a BigUser and calls showContent(bigUser), which
 * fills the fields and two lists (education and work); each list ends with an AddButton item.
 * Tapping an entry or an add button opens UniversitySettingsActivity or WorkSettingsActivity for a
 * result. onActivityResult then adds, replaces or removes the entry locally by its position.
 * Nothing reaches the presenter until save. save passes every field and the lists without their
 * buttons to onSaveClick, and goOut returns RESULT_OK and closes.
 */
package ru.brivavia.user.settings.about_me

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_about_me_settings.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.BigUser
import ru.brivavia.domain.users.University
import ru.brivavia.domain.users.Work
import ru.brivavia.domain.users.toUniversity
import ru.brivavia.domain.users.toWork
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.resume.delegates.AddButton
import ru.brivavia.user.resume.delegates.AddButtonDelegate
import ru.brivavia.user.resume.delegates.UniversityDelegate
import ru.brivavia.user.resume.delegates.WorkDelegate
import ru.brivavia.user.settings.about_me.education.UniversitySettingsActivity
import ru.brivavia.user.settings.about_me.work.WorkSettingsActivity

/**
 * Edits my profile: name, region, subdivision, position, about me, hobby, languages, the places
 * of study and work, and whether my birth year is shown. All is saved at once.
 */
class AboutMeSettingsActivity : BaseActivity(), LoadState, AboutMeSettingsPresenter.View {

    companion object {
        /**
         * Request codes that let onActivityResult tell which editor answered and which adapter to
         * update.
         */
        private const val REQUEST_UNIVERSITY = 1
        private const val REQUEST_WORK = 2

        fun createIntent(context: Context) = Intent(context, AboutMeSettingsActivity::class.java)
    }

    override val mainView: View get() = vgRoot
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var presenter: AboutMeSettingsPresenter

    // Each list ends with its add button.
    private val universityAdapter = DelegationAdapter()
    private val workAdapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_me_settings)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened AboutMeSettingsActivity")

        // An entry and the add button both route to openUniversity with their adapter position, so
        // that one method handles edit and add.
        universityAdapter.delegatesManager
            .addDelegate(UniversityDelegate(this) { openUniversity(it) })
            .addDelegate(AddButtonDelegate(this) { openUniversity(it) })
        workAdapter.delegatesManager
            .addDelegate(WorkDelegate(this) { openWork(it) })
            .addDelegate(AddButtonDelegate(this) { openWork(it) })
        rvEducation.layoutManager = LinearLayoutManager(this)
        rvEducation.adapter = universityAdapter
        rvWork.layoutManager = LinearLayoutManager(this)
        rvWork.adapter = workAdapter

        btnSave.onClick { save() }

        presenter = AboutMeSettingsPresenter(
            this,
            Injection.provideGetMyBigUser(this),
            Injection.provideUpdateLanguages(),
            Injection.provideUpdateUniversities(),
            Injection.provideUpdateWorkplaces(),
            Injection.provideUpdateMyUser(this),
            Injection.provideUpdateYearVisibility(this),
            Injection.uiScheduler
        )
        presenter.start()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    /**
     * An entry opens for editing at its position; the add button opens an empty one (-1).
     */
    private fun openUniversity(position: Int) {
        // For the add button the item at the position is an AddButton, so the cast fails and the
        // editor opens empty with -1. Example: with items [U0, U1, AddButton], a tap on the button
        // passes 2, getOrNull(2) is the AddButton, and university is null.
        val university = universityAdapter.items.getOrNull(position) as? University
        startActivityForResult(
            UniversitySettingsActivity.createIntent(this, university, if (university == null) -1 else position),
            REQUEST_UNIVERSITY
        )
    }

    private fun openWork(position: Int) {
        // Same rule as openUniversity: a position that holds no Work opens an empty editor with
        // -1.
        val work = workAdapter.items.getOrNull(position) as? Work
        startActivityForResult(WorkSettingsActivity.createIntent(this, work, if (work == null) -1 else position), REQUEST_WORK)
    }

    private fun save() {
        Amplitude.getInstance().logEvent("AboutMeSettings: saved")
        presenter.onSaveClick(
            etName.text.toString(),
            etLastName.text.toString(),
            etRegion.text.toString(),
            etSubdivision.text.toString(),
            etPosition.text.toString(),
            etAboutMe.text.toString(),
            etHobby.text.toString(),
            etLanguages.text.toString(),
            universityAdapter.items.filterIsInstance<University>(),
            workAdapter.items.filterIsInstance<Work>(),
            switchHideYear.isChecked
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor, or one that returns no data, leaves the list as it was.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // Both editors return the position under the same key, and an empty or missing entry
        // for a removed one.
        val position = data.getIntExtra(UniversitySettingsActivity.EXTRA_POSITION, -1)
        when (requestCode) {
            REQUEST_UNIVERSITY -> update(
                universityAdapter, position,
                data.getStringExtra(UniversitySettingsActivity.EXTRA_UNIVERSITY)?.takeIf { it.isNotEmpty() }?.toUniversity()
            )
            REQUEST_WORK -> update(
                workAdapter, position,
                data.getStringExtra(WorkSettingsActivity.EXTRA_WORK)?.takeIf { it.isNotEmpty() }?.toWork()
            )
        }
    }

    /**
     * A null [entry] removes the one at [position]; position -1 adds it before the add button.
     */
    private fun update(adapter: DelegationAdapter, position: Int, entry: Any?) {
        when {
            // A null entry with -1 (an empty new entry) is dropped, since there is nothing to
            // remove.
            entry == null -> if (position != -1) adapter.remove(position)
            // items.size - 1 is the add button's index, so the new entry goes just before it.
            // Example: with [U0, AddButton] (size 2) it is added at 1, giving [U0, New,
            // AddButton]. This relies on the button always being present after showContent.
            position == -1 -> adapter.add(entry, adapter.items.size - 1)
            else -> adapter.replace(entry, position)
        }
    }

    override fun reloadAction() {
        // Retrying after an error reloads the profile from the start.
        presenter.start()
    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun showContent(bigUser: BigUser) {
        etName.setText(bigUser.firstName)
        etLastName.setText(bigUser.lastName)
        etRegion.setText(bigUser.region)
        etSubdivision.setText(bigUser.subdivision)
        etPosition.setText(bigUser.position)
        etAboutMe.setText(bigUser.info.aboutMe)
        etHobby.setText(bigUser.info.hobby)
        etLanguages.setText(bigUser.info.languages)
        // == true treats a null visibility flag as unchecked.
        switchHideYear.isChecked = bigUser.info.isHiddenYearBirthDate == true
        // replaceAll discards any local edits and rebuilds the list with the add button appended
        // last, which the position rules in openUniversity and update rely on.
        universityAdapter.replaceAll(bigUser.info.educations + AddButton(false))
        workAdapter.replaceAll(bigUser.info.workExperiences + AddButton(true))
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError(true)
    }

    override fun goOut() {
        // Tells the caller the profile was saved before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
