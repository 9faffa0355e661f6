/*
 * Hosts ReferencesFragment under a toolbar and picks the fragment's mode from the extras set by
 * the three intent factories. onCreate logs an analytics event, builds the fragment, sets the
 * toolbar title and places the fragment in the layout's container. Only hasExtra is checked when
 * choosing, so a form id wins over the custom pages flag if an intent carries both.
 */
package ru.brivavia.references

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_references.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity

class ReferencesActivity : BaseActivity() {

    companion object {

        private const val EXTRA_FOR_CUSTOM_PAGES = "EXTRA_FOR_CUSTOM_PAGES"
        private const val EXTRA_FORM_ID = "EXTRA_FORM_ID"

        /**
         * An intent with no extras falls through to the default fragment in onCreate.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ReferencesActivity::class.java)
        }

        fun createCustomPagesIntent(context: Context): Intent {
            return Intent(context, ReferencesActivity::class.java)
                .putExtra(EXTRA_FOR_CUSTOM_PAGES, true)
        }

        /**
         * The id is handed to the fragment, which opens that one reference directly instead of
         * starting the full list, unless the id is -1.
         */
        fun createFormIntent(context: Context, formId: Long): Intent {
            return Intent(context, ReferencesActivity::class.java)
                .putExtra(EXTRA_FORM_ID, formId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_references)

        Amplitude.getInstance().logEvent("Opened References")

        // The form check comes first, so an intent with both extras opens the form; the -1 default
        // of getLongExtra is never used because hasExtra was already true.
        val fragment = when {
            intent.hasExtra(EXTRA_FORM_ID) ->
                ReferencesFragment.newFormInstance(intent.getLongExtra(EXTRA_FORM_ID, -1L))
            intent.hasExtra(EXTRA_FOR_CUSTOM_PAGES) ->
                ReferencesFragment.newCustomPagesInstance()
            else -> ReferencesFragment.newInstance()
        }

        setSupportActionBar(toolbar)
        supportActionBar?.title = "My title"
        // Only the custom pages flag changes the title, so a form intent gets the same title as
        // the plain list.
        supportActionBar?.setTitle(when {
            intent.hasExtra(EXTRA_FOR_CUSTOM_PAGES) ->
                R.string.references_title_custom_pages
            else -> R.string.references_title
        })

        supportFragmentManager.beginTransaction()
            .replace(R.id.videoContainer, fragment)
            .commit()
    }
}
