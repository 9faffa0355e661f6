/*
 * Shows publications filtered by a label taken from an ACTION_VIEW intent. The label becomes the
 * action bar title with a '#' prefix, and a list fragment for that label fills the container; any
 * other intent is logged and the activity closes.
 */
package ru.brivavia.publications.by_label

import android.content.Intent
import android.os.Bundle
import com.amplitude.api.Amplitude
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.publications.group_and_user.PublicationsListFragment
import timber.log.Timber

class PublicationsListByLabelActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)

        Amplitude.getInstance().logEvent("Opened PublicationListByLabel")

        getLabelFromActionViewIntent()?.let { label ->
            supportActionBar?.title = "#$label"
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.videoContainer, PublicationsListFragment.ofLabel(label))
                    .commit()
        } ?: run {
            Timber.d("Not ACTION_VIEW. Something went very wrong.")
            finish()
        }
    }

    /**
     * The label is the URI's decoded path without its leading slash, so path "/news" gives "news".
     */
    private fun getLabelFromActionViewIntent(): String? {
        return if (Intent.ACTION_VIEW == intent.action) {
            // For ACTION_VIEW the intent must carry a URI with a non-null path, or these
            // assertions throw.
            val data = intent.data!!
            data.path!!.substring(1)
        } else {
            null
        }
    }
}
