/*
 * Screen for reporting either a user profile or a publication. The opening Intent's extras pick
 * the mode and go to ComplaintPresenter, which drives the view through its View callbacks. Reasons
 * appear as selectable options in a RecyclerView fed by a DelegationAdapter. Picking a reason or
 * editing the comment updates the presenter and re-checks whether sending is allowed. LoadState
 * supplies switching between the main and error views, and reloadAction restarts the presenter
 * after an error.
 */
package ru.brivavia.complaint

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_complaint.*
import org.jetbrains.anko.enabled
import org.jetbrains.anko.textChangedListener
import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.PollOptionsManager

class ComplaintActivity: BaseActivity(), ComplaintPresenter.View, LoadState {
	private lateinit var pollDelegate: OptionDelegate
	private var pollSelectManager: PollOptionsManager? = null
	internal lateinit var presenter: ComplaintPresenter
	override lateinit var tvErrorMessage: TextView
	override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
	override val mainView: View get() = llBase

	private val adapterPoll = DelegationAdapter()
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_complaint)
		initCrossFadeAnimator()
		addLoadAndErrorViews(this)
		setupListeners()
		val id = intent.getLongExtra(EXTRA_ID, 0)
		// Null for publication complaints, because openPostComplaint puts no name.
		val userName = intent.getStringExtra(EXTRA_NAME)
		// Any type other than "profile", including a missing extra, makes this a publication
		// complaint; a missing id becomes 0.
		val typeProfile = intent.getStringExtra(EXTRA_TYPE) == EXTRA_TYPE_PROFILE
		presenter = ComplaintPresenter(this, Injection.provideSendPostComplain(), Injection.provideSendUserComplain(), id, userName, typeProfile)
		presenter.start()
	}

	override fun showError(message: String?) {
		tvErrorMessage.text = message
		switchToError()
	}

	/**
	 * The toast uses the application context, so it can still show after this activity finishes.
	 */
	override fun alertSuccessAndExit() {
		Toast.makeText(MainApp.instance, R.string.complaint_fine, Toast.LENGTH_LONG).show()
		finish()
	}

	override fun disableButton() {
		// The disabled state swaps to the subaccent background as well as blocking clicks.
		btnEnter.setBackgroundResource(R.drawable.background_big_button_subaccent_selector)
		btnEnter.enabled = false
	}

	override fun enableButton() {
		btnEnter.setBackgroundResource(R.drawable.background_big_button_selector)
		btnEnter.enabled = true
	}

	override fun showMain() = switchToMain(true)

	override fun reloadAction() {
		presenter.start()
	}

	override fun setVariants(variants: List<Int>) {
		// Each value becomes an option that carries its position and is marked selected when the
		// position equals presenter.chosenIndex; with chosenIndex 1, the second of three options
		// is selected.
		adapterPoll.replaceAll(variants.mapIndexed { index, value ->
			OptionDelegate.Option(value, index, presenter.chosenIndex == index)
		})
	}

	fun setupListeners() {
		val delayMs = DEFAULT_DELAY_MS
		// Ignores repeated clicks until the delay has passed
		btnEnter.setOnClickListener(object : View.OnClickListener {
			private var notClicked = true

			override fun onClick(view: View) {
				if (notClicked) {
					notClicked = false
					presenter.send()
					view.postDelayed({ notClicked = true }, delayMs)
				}
			}
		})
		etComment.textChangedListener {
			afterTextChanged {
				// Every edit pushes the whole comment text to the presenter before the button
				// state is re-evaluated.
				presenter.setText(it.toString())
				presenter.checkButton()
			}
		}
		recyclerView.layoutManager = LinearLayoutManager(this)
		recyclerView.adapter = adapterPoll
		pollSelectManager = PollOptionsManager(adapterPoll)
		pollDelegate = OptionDelegate(this, { index ->
			presenter.setPostReasonByIndex(index)
			presenter.checkButton()
			presenter.regenerateList()
		})
		adapterPoll.delegatesManager.addDelegate(pollDelegate)
	}

	override fun setForPost() {
		tvText.setText(R.string.complaint_publication)
	}

	override fun setForProfile() {
		tvText.setText(R.string.complaint_user)
	}

	companion object {
		const val EXTRA_ID = "extra_id"
		const val EXTRA_NAME = "extra_name"
		const val EXTRA_TYPE = "type"
		const val EXTRA_TYPE_PROFILE = "profile"
		const val EXTRA_TYPE_POST = "post"

		fun openPersonComplaint(context: Context, name: String, id: Long): Intent {
			return Intent(context, ComplaintActivity::class.java)
					.putExtra(EXTRA_NAME, name)
					.putExtra(EXTRA_ID, id)
					.putExtra(EXTRA_TYPE, EXTRA_TYPE_PROFILE)
		}

		fun openPostComplaint(context: Context, id: Long): Intent {
			return Intent(context, ComplaintActivity::class.java)
					.putExtra(EXTRA_ID, id)
					.putExtra(EXTRA_TYPE, EXTRA_TYPE_POST)
		}
	}
}
