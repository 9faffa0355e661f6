/*
 * Shows the user's own documents by placing GroupDocsFragment.ofMe() in the single container of
 * the references layout, under the Disk title.
 */
package ru.brivavia.disk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.amplitude.api.Amplitude
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.group.docs.GroupDocsFragment

/**
 * "Disk": the user's own documents and folders.
 */
class DiskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The references screen's layout: a toolbar over one fragment container.
        setContentView(R.layout.activity_references)
        supportActionBar?.setTitle(R.string.la_more_disk)
        Amplitude.getInstance().logEvent("Opened Disk")

        // After recreation the fragment manager restores the fragment, so replacing it again would
        // only make a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.videoContainer, GroupDocsFragment.ofMe())
                .commit()
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, DiskActivity::class.java)
    }
}
