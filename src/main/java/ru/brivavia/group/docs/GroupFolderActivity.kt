/*
 * Shows one folder's documents on a screen of its own. The intent from createIntent carries the
 * folder id and title. onCreate logs an analytics event, puts a folder-scoped docs fragment into
 * the layout container, and puts the title on the action bar.
 */
package ru.brivavia.group.docs

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.amplitude.api.Amplitude

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity

class GroupFolderActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_folder)
        Amplitude.getInstance().logEvent("Opened GroupFolder")
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.videoContainer, GroupDocsFragment.ofFolder(intent.getLongExtra(EXTRA_FOLDER_ID,0)))
                .commit()

        // The title is null when the extra is absent, and nothing is set when there is no action
        // bar.
        supportActionBar?.title=intent.getStringExtra(EXTRA_FOLDER_TITLE)
    }

    companion object {
        private const val EXTRA_FOLDER_ID = "ru.cherkizovo.extra.EXTRA_FOLDER_ID"
        private const val EXTRA_FOLDER_TITLE = "ru.cherkizovo.extra.EXTRA_FOLDER_TITLE"

        fun createIntent(context: Context, folderId:Long,title:String): Intent {
            val intent = Intent(context, GroupFolderActivity::class.java)
            intent.putExtra(EXTRA_FOLDER_ID, folderId)
            intent.putExtra(EXTRA_FOLDER_TITLE, title)
            return intent
        }
    }
}
