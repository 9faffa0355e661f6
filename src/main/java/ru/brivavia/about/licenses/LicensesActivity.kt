/*
 * Lists the app's open-source licenses and opens a tapped license's url in a browser. The
 * presenter is built and started in onCreate and delivers data through onLicensesLoaded, which
 * appends it to a DelegationAdapter whose only registered delegate is LicenseDelegate. That
 * delegate's click callback hands back a position that openItemByPosition resolves against the
 * adapter's items. The presenter is stopped in onDestroy.
 */
package ru.brivavia.about.licenses

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_licenses.*

import org.jetbrains.anko.browse

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.decorator.LineDividerDecorator
import ru.brivavia.base.extensions.dp
import ru.brivavia.internal.di.Injection

class LicensesActivity : BaseActivity(), LicensesPresenter.View {

    companion object {
        fun createIntent(context: Context) = Intent(context, LicensesActivity::class.java)
    }

    private val adapter = DelegationAdapter()

    private lateinit var presenter: LicensesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_licenses)

        setRecyclerView()

        Amplitude.getInstance().logEvent("Opened Licenses")

        presenter = LicensesPresenter(this, Injection.uiScheduler)
        presenter.start()
    }

    /**
     * Items are appended rather than replaced, so a second delivery would show the licenses twice.
     */
    override fun onLicensesLoaded(licenses: List<License>) {
        adapter.addAll(licenses)
    }

    private fun setRecyclerView() {
        adapter.delegatesManager.addDelegate(
            LicenseDelegate(this) { position ->
                openItemByPosition(position)
            }
        )

        val linearLayoutManager = LinearLayoutManager(this)
        val decorator = createItemDivider()

        recyclerView.addItemDecoration(decorator)
        recyclerView.layoutManager = linearLayoutManager
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = adapter
    }

    private fun createItemDivider(): LineDividerDecorator {
        val lineColor = ContextCompat.getColor(this, R.color.dark_divider)
        val lineHeight = 1f
        // The divider is inset 16dp at both ends and left flush vertically, while its thickness
        // stays a raw 1f.
        val paddingHorizontal = 16f.dp
        val padding = Rect(paddingHorizontal, 0, paddingHorizontal, 0)

        return LineDividerDecorator(lineColor, lineHeight, padding)
    }

    private fun openItemByPosition(position: Int) {
        // The position from the delegate indexes straight into the adapter's list, and the cast
        // holds because onLicensesLoaded only adds License items.
        val url =  (adapter.items[position] as License).url
        // Anko's browse returns false when no app can open the url, and in that case the user gets
        // an alert instead of a silent no-op.
        if (browse(url).not()) {
            showBrowserNotExistsAlert()
        }
    }

    private fun showBrowserNotExistsAlert() {
        AlertDialog.Builder(this)
            .setMessage(R.string.browser_not_exist)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun onDestroy() {
        // The presenter is stopped before super.onDestroy so it stops delivering to this view
        // while the activity is torn down.
        presenter.stop()
        super.onDestroy()
    }
}
