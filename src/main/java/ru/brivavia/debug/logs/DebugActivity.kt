/*
 * Shows the debug log files that DebugPresenter hands over in a list and lets each one be shared.
 * The list uses a DelegationAdapter with a subtitle delegate and a file attachment delegate. Setup
 * has to run before the presenter starts so that results have an adapter to land in. Tapping a
 * file shares it through a FileProvider URI, while the delete action only removes the row from the
 * list.
 */
package ru.brivavia.debug.logs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import java.io.File
import java.net.URLConnection
import kotlinx.android.synthetic.main.activity_debug.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.common.SubtitleDelegate
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.publications.FileAttachmentDelegate

class DebugActivity : BaseActivity(), DebugPresenter.View {
    private lateinit var presenter: DebugPresenter
    private val adapterFiles = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        setupAttachmentFilesRecyclerView()

        presenter = DebugPresenter(this)
        presenter.start()
    }

    /**
     * Each call appends a header and the files after whatever the adapter already holds, so a
     * second call would show them twice.
     */
    override fun setLastFiles(files: ArrayList<Attachment>) {
        adapterFiles.add(SubtitleDelegate.Item("Последние 10 логов"))
        adapterFiles.addAll(files)
        adapterFiles.notifyDataSetChanged()
    }

    private fun setupAttachmentFilesRecyclerView() {
        filesAttachments.layoutManager = LinearLayoutManager(this)
        filesAttachments.adapter = adapterFiles
        filesAttachments.isNestedScrollingEnabled = false
        // The click and delete lambdas get an adapter position; the click casts the item at that
        // position to Attachment, and delete removes that row from the adapter only.
        adapterFiles
            .delegatesManager
            .addDelegate(SubtitleDelegate(this))
            .addDelegate(
                FileAttachmentDelegate(
                    filesAttachments.context,
                    { onFileAttachmentClick(adapterFiles.items[it] as Attachment) },
                    deleteMode = false,
                    onDeleteClickListener = { adapterFiles.remove(it) }))
    }

    private fun onFileAttacehmentClick(file: Attachment){
        val share = Intent(Intent.ACTION_SEND)
        share.type = URLConnection.guessContentTypeFromName(file.name)
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.url))
        startActivity(Intent.createChooser(share, "Share File"))
    }

    private fun onFileAttachmentClick(file: Attachment) {
        val newFile = File(file.url)
        // The authority is the package name plus .provider, which has to match a provider declared
        // for the app, otherwise getUriForFile throws.
        val contentUri = FileProvider.getUriForFile(this, packageName + ".provider", newFile)

        val share = ShareCompat.IntentBuilder.from(this)
            .setStream(contentUri) // uri from FileProvider
            .setType("text/html")
            .intent
            .setAction(Intent.ACTION_SEND)
            .setDataAndType(contentUri, "text/html")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(share)
    }

    companion object {
        fun createIntent(context: Context): Intent =
                Intent(context, DebugActivity::class.java)
    }
}
