/*
 * Shows the "More" menu screen, where each row opens another screen and a presenter loads the
 * current user and an optional app link. onCreate builds the presenter from injected dependencies
 * and passes the fragment itself as its view. onViewCreated then prepares the load and error
 * views, wires the rows and starts the presenter. The fragment implements the presenter's View
 * callbacks to switch between progress, content and error states. The presenter is stopped in
 * onDestroyView, so each start pairs with one view lifetime.
 */
package ru.brivavia.main.more

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.amplitude.api.Amplitude

import ru.brivavia.about.AboutActivity
import ru.brivavia.app.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.extensions.ViewCompatUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.debug.logs.DebugActivity
import ru.brivavia.disk.DiskActivity
import ru.brivavia.domain.users.User
import ru.brivavia.event.list.EventsListActivity
import ru.brivavia.feedback.FeedbackActivity
import ru.brivavia.group.list.GroupsListActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.MainActivity
import ru.brivavia.qr.QRActivity
import ru.brivavia.references.ReferencesActivity
import ru.brivavia.references.WebViewActivity

import timber.log.Timber

/**
 * Implements LoadState so the base state helpers can cross-fade between mainView, the loading view
 * and the error view declared below.
 */
class MoreFragment : BaseFragment(), LoadState, MorePresenter.View {

    /**
     * Created in onCreate, so it exists before onViewCreated calls start; reading it earlier
     * throws because it is lateinit.
     */
    lateinit var presenter: MorePresenter

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    /**
     * Looked up on every read rather than cached, and requireView throws outside the view's
     * lifetime, so this is only valid between onCreateView and onDestroyView.
     */
    override val mainView: View
        get() = requireView().findViewById<LinearLayout>(R.id.linearLayout)

    /**
     * Must be assigned before showError runs, otherwise the lateinit read throws.
     */
    override lateinit var tvErrorMessage: TextView

    // --- Lifecycle ---

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Logged in onCreate, so it fires once per fragment instance, not again when only the view
        // is recreated.
        Amplitude.getInstance().logEvent("Opened Menu")

        // Dependencies come from Injection, and the final argument is a scheduler.
        presenter = MorePresenter(
            this,
            Injection.provideGetMyUser(requireContext()),
            Injection.provideGetAppLink(),
            Injection.provideAuthDataSource(requireContext()),
            Injection.provideGetUsageAgreement(),
            Injection.uiScheduler
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout comes from a different R class than the view ids, and it is inflated without
        // attaching to the container because the fragment manager attaches it.
        return inflater.inflate(ru.cherkizovo.R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The animator and the load and error views are set up before presenter.start, since the
        // presenter may call showProgress or showError straight away.
        initCrossFadeAnimator()
        addLoadAndErrorViews(requireContext())

        setupListeners()

        (requireView().findViewById(R.id.vgDebug) as LinearLayout).visibility = View.GONE

        // Started last so that listeners and state views are already in place when callbacks
        // arrive.
        presenter.start()

    }

    /**
     * Every row uses the same guard: a per-listener flag blocks repeat taps until a delayed reset
     * runs on the clicked view.
     */
    private fun setupListeners() {
        (requireView().findViewById(R.id.vgGroups) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            // Each anonymous listener has its own flag, so a tap on one row never blocks another
            // row.
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    startActivity(GroupsListActivity.forOpenGroup(requireActivity()))
                    // Example: two quick taps on Groups start the activity once; the second tap
                    // sees the flag false and is ignored, and after DEFAULT_DELAY_MS the posted
                    // runnable sets it back to true.
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        (requireView().findViewById(R.id.vgEvents) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
            startActivity(EventsListActivity.createIntent(requireActivity()))
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        (requireView().findViewById(R.id.vgAbout) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
            startActivity(Intent(requireActivity(), AboutActivity::class.java))
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        (requireView().findViewById(R.id.vgReferences) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
            startActivity(ReferencesActivity.createIntent(requireActivity()))
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        (requireView().findViewById(R.id.vgSupport) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
            startActivity(FeedbackActivity.createIntent(requireActivity(), null))
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        (requireView().findViewById(R.id.vgPages) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
            startActivity(ReferencesActivity.createCustomPagesIntent(requireActivity()))
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        (requireView().findViewById(R.id.vgDisk) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
            startActivity(DiskActivity.createIntent(requireActivity()))
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        (requireView().findViewById(R.id.vgQRCode) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    // The QR row goes through the permission-check wrapper instead of calling
                    // openQRCode directly.
                    openQRCodeWithPermissionCheck()
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        (requireView().findViewById(R.id.vgDebug) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    // This row is hidden in onViewCreated, so the listener is reachable only if
                    // its visibility is changed elsewhere.
                    startActivity(DebugActivity.createIntent(requireActivity()))
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })
    }

    /**
     * Shows a message with a single OK button whose null listener simply dismisses the dialog.
     */
    private fun showBrowserNotExistsAlert() {
        AlertDialog.Builder(requireActivity())
            .setMessage(ru.cherkizovo.R.string.browser_not_exist)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Starts the scanner without any permission check of its own.
     */
    fun openQRCode() {
        val intent = QRActivity.createIntent(requireActivity())
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the dispatcher, which opens the scanner once the camera is granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    // --- View ---

    override fun onMyUserLoaded(user: User) {
        // Any exception, including a ClassCastException when the host is not MainActivity, is
        // logged instead of crashing the screen.
        try {
            Timber.i("On my user loaded: $user")
            (requireActivity() as MainActivity).setUserInfo(user)
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    override fun showProgress() {
        // The true argument requests the animated switch, matching the other state changes.
        switchToLoad(true)
    }

    override fun hideProgress() {
        switchToMain(true)
    }

    /**
     * Each call shows the row, sets its label and replaces any previous click listener on it.
     */
    override fun showApp(text: String) {
        (requireView().findViewById(R.id.vgApp) as LinearLayout).visibility = View.VISIBLE
        (requireView().findViewById(R.id.tvApp) as TextView).text = text
        (requireView().findViewById(R.id.vgApp) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false

                    // The presenter's url, code and selfUserId are read at tap time, not when
                    // showApp ran, and the !! throws if url is null at that moment.
                    val intent = WebViewActivity.createIntent(
                        requireContext(),
                        text,
                        presenter.url!!,
                        null,
                        null,
                        presenter.code,
                        presenter.selfUserId
                    )
                    startActivity(intent)

                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })
    }

    /**
     * A null message leaves the error text empty before the error view is shown.
     */
    override fun showError(message: String?) {
        this.tvErrorMessage.text = message
        switchToError(true)
    }

    /**
     * Retrying switches to the loading state and asks the presenter to load again.
     */
    override fun reloadAction() {
        // Switches to loading first so a retry shows progress at once, before the presenter
        // reports anything.
        showProgress()
        presenter.start()
    }

    // --- Lifecycle ---
    override fun onDestroyView() {
        // The presenter is stopped with the view and started again in onViewCreated, so it makes
        // no view calls while no view exists.
        presenter.stop()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Logged after onDestroyView has already stopped the presenter.
        Timber.i("Calling onDestroyed")
        super.onDestroy()
    }


}
