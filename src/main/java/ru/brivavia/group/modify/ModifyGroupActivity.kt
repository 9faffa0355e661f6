/*
 * Collects a new group's title, description, type, avatar and participants, then creates the group
 * through ModifyGroupPresenter. onCreate builds the presenter with this activity as its View and
 * wires the listeners and the horizontal participant list. onSaveClick validates the text fields
 * and calls createGroup. Creation then moves through the presenter callbacks: onGroupCreated
 * either finishes straight away or asks the presenter to add participants, and onParticipantsAdded
 * finishes. participantsAdapter is the shared participant state: AddParticipantActivity gets a
 * copy of it, and the added and removed users it returns are merged back in onActivityResult.
 */
package ru.brivavia.group.modify

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_create_group.*

import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.toast

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.keyboard.KeyboardAppearListener
import ru.brivavia.base.keyboard.KeyboardPaddingListener
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.group.Group
import ru.brivavia.group.GroupActivity
import ru.brivavia.group.modify.addparticipant.AddParticipantActivity
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.internal.di.Injection

class ModifyGroupActivity : BaseActivity(), ModifyGroupPresenter.View, GroupTypeAdapter.Callback, ParticipantDelegate.Callback,
    AddParticipantDelegate.Callback {

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the participant picker's result.
         */
        private const val REQUEST_ADD_PARTICIPANTS = 10
        private const val EXTRA_GROUP_ID = "ru.cherkizovo.extra.GROUP_ID"

        fun create(context: Context): Intent {
            return Intent(context, ModifyGroupActivity::class.java)
        }

        fun edit(context: Context, groupId: Long): Intent {
            return Intent(context, ModifyGroupActivity::class.java)
                .putExtra(EXTRA_GROUP_ID, groupId)
        }
    }

    /**
     * Assigned in onCreate; touching it before then throws UninitializedPropertyAccessException.
     */
    internal lateinit var presenter: ModifyGroupPresenter

    private lateinit var groupTypeAdapter: GroupTypeAdapter
    /**
     * Kept so hideProgress can dismiss the dialog that showProgress opened; null while no dialog
     * is shown.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Holds both participant rows and the add-participant row; its participants list is what gets
     * sent to the presenter and counted on screen.
     */
    private val participantsAdapter = ParticipantsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        Amplitude.getInstance().logEvent("Opened ModifyGroup")

        // The presenter gets this activity as its View, so showProgress, onAvatarPicked,
        // onGroupCreated and showError are called back here.
        presenter = ModifyGroupPresenter(
            this,
            Injection.providePhotoDataSource(this),
            Injection.provideCreateGroupUseCase(this),
            Injection.provideAddParticipantsUseCase(this),
            Injection.uiScheduler
        )

        // Clears the error that onSaveClick set as soon as the user edits the field again.
        etTitle.textChangedListener {
            afterTextChanged { tilTitle.error = null }
        }

        etDescription.textChangedListener {
            afterTextChanged { tilDescription.error = null }
        }

        // Group type
        groupTypeAdapter = GroupTypeAdapter(this, this)
        // Called once directly so tvGroupType shows the adapter's initial type before the picker
        // dialog is ever opened.
        onGroupTypeSelected(groupTypeAdapter.getCurSelectedGroupType())

        setListeners()
        initParticipantsRecyclerView()
    }

    private fun setKeyboardListener() {
        KeyboardAppearListener.trackFor(this, object : KeyboardAppearListener.KeyboardListener {})
        KeyboardPaddingListener(this, findViewById(android.R.id.content))
    }

    override fun showProgress() {
        // The arguments are indeterminate = true and cancelable = false, so the user can't dismiss
        // the dialog while the request runs.
        progressDialog = ProgressDialog.show(
            this,
            null,
            resources.getString(R.string.data_loading_message),
            true,
            false
        )
    }

    override fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun initParticipantsRecyclerView() {
        rvParticipants.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvParticipants.adapter = participantsAdapter
        // Two delegates let one adapter render both participant items and the add button, and each
        // reports clicks back through this activity's callbacks.
        participantsAdapter.delegatesManager.addDelegate(ParticipantDelegate(this, this))
            .addDelegate(AddParticipantDelegate(this, this))
    }

    /**
     * Tapping a participant removes it; the visibility and count are then refreshed so an emptied
     * list falls back to the add prompt.
     */
    override fun onItemClick(adapterPosition: Int) {
        participantsAdapter.remove(adapterPosition)
        updateParticipantsViewGroup()
    }

    override fun onAddParticipantClick() {
        Amplitude.getInstance().logEvent("ModifyGroup: clicked on add participant")
        // Passes a copy of the current participants so the picker starts from what is already
        // chosen.
        startActivityForResult(
            AddParticipantActivity.navigate(this, true, ArrayList(participantsAdapter.participants)),
            REQUEST_ADD_PARTICIPANTS
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves the participant list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_ADD_PARTICIPANTS -> {
                // Both unpack calls must return a list on an OK result; a null fails the !! with a
                // NullPointerException.
                onParticipantLoaded(
                    ArrayList(AddParticipantActivity.unpackAddedParticipants(data)!!),
                    ArrayList(AddParticipantActivity.unpackRemovedParticipants(data)!!)
                )
            }
        }
    }

    private fun setListeners() {
        setKeyboardListener()
        ivAvatar.onClick {
            presenter.showPickerPhotoDialog(this)
        }
        tvEditAvatar.onClick {
            presenter.showPickerPhotoDialog(this)
        }
        ivGroupTypeHelp.onClick {
            showGroupsHelperDialog()
        }
        vgGroupType.onClick {
            showPickGroupTypeDialog()
        }
        btnSave.onClick {
            onSaveClick()
        }
        tvAddParticipants.onClick {
            onAddParticipantClick()
        }
    }

    override fun onAvatarPicked(path: String?) {
        ImageLoader.loadAsCircular(
            ivAvatar,
            path,
            R.drawable.im_group_placeholder
        )
    }

    override fun onDeniedPermission(message: String) {
        toast(message)
    }

    override fun onNeverAskedAgainPermission(message: String) {
        // Shown when the permission can no longer be requested at runtime; the positive button
        // opens the app's settings screen.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(
                getString(R.string.permissions_alert_open_settings)
            ) { _, _ ->
                ContextUtils.openAppSettings(this)
            }
            .setCancelable(true)
            .show()
    }

    private fun onParticipantLoaded(
        addedParticipants: ArrayList<UserViewModel>,
        removedParticipants: ArrayList<UserViewModel>?
    ) {
        // Each removed user is matched to an adapter item by id, not by object equality. For
        // example, with items [A(id 1), B(id 2), add button] and removed [B], item index 1 is
        // removed.
        removedParticipants?.forEachIndexed { index, _ ->
            val targetUserViewModel = participantsAdapter.items.firstOrNull { item ->
                item is UserViewModel && item.id == removedParticipants[index].id
            }
            val removableIndex = participantsAdapter.items.indexOf(targetUserViewModel)
            participantsAdapter.remove(removableIndex)
        }
        // Additions are appended only after all removals, so the removal indexes are computed on
        // the list before the new users arrive.
        participantsAdapter.addAll(addedParticipants)
        updateParticipantsViewGroup()
    }

    private fun updateParticipantsViewGroup() {
        // With no participants, the plain "add participants" text replaces the participant list
        // group.
        if (participantsAdapter.participants.isEmpty()) {
            tvAddParticipants.visibility = View.VISIBLE
            vgParticipants.visibility = View.GONE
        } else {
            tvAddParticipants.visibility = View.GONE
            vgParticipants.visibility = View.VISIBLE

            updateParticipantsTextCount()
        }
    }

    private fun updateParticipantsTextCount() {
        tvParticipants.text = getString(
            R.string.group_create_participants_count,
            participantsAdapter.participants.size
        )
    }

    /**
     * The group is created first; a second presenter call adds participants only if any were
     * chosen, and onParticipantsAdded then finishes.
     */
    override fun onGroupCreated(group: Group) {
        Amplitude.getInstance().logEvent("ModifyGroup: created group")

        if (participantsAdapter.participants.isEmpty()) {
            onFinish(group)
        } else {
            presenter.addParticipants(group, participantsAdapter.participants)
        }
    }

    override fun onParticipantsAdded(group: Group) {
        onFinish(group)
    }

    private fun onFinish(group: Group) {
        // Opens the new group's screen and finishes this form, so Back doesn't return to it.
        startActivity(GroupActivity.createIntent(this, group.id))
        finish()
    }

    override fun showError(message: String?) {
        // A null message shows nothing.
        message?.let {
            runAction {
                AlertDialog
                    .Builder(this)
                    .setTitle(getString(R.string.group_create_error))
                    .setMessage(it)
                    .show()
            }
        }
    }

    internal fun onSaveClick() {
        Amplitude.getInstance().logEvent("ModifyGroup: clicked on save")
        // Every field is checked before returning, so both empty fields are flagged in a single
        // tap rather than one at a time.
        var isError = false

        // Title
        etTitle.text?.takeIf { it.length == 0 }?.apply {
            // Show error
            tilTitle.error = getString(R.string.group_create_error_need_filling)
            isError = true
        }

        // Subject
        etDescription.text?.takeIf { it.length == 0 }?.apply {
            // Show error
            tilDescription.error = getString(R.string.group_create_error_need_filling)
            isError = true
        }

        // Is everything good?
        if (isError) return

        // Both fields are known to be non-empty here.
        val title = etTitle.text.toString()
        val subject = etDescription.text.toString()

        // The group type comes from the adapter's current selection, which the picker dialog
        // updates.
        presenter.createGroup(title, subject, groupTypeAdapter.getCurSelectedGroupType())
    }

    internal fun showGroupsHelperDialog() {
        AlertDialog
            .Builder(this, R.style.SecondaryTextColorMessageDialogTheme)
            .setMessage(R.string.group_type_helper_dialog)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    internal fun showPickGroupTypeDialog() {
        // Remembered before the dialog opens so Cancel can restore the type that was selected at
        // that moment.
        val savedCurSelectedGroupType = groupTypeAdapter.getCurSelectedGroupType()
        AlertDialog
            .Builder(this)
            .setTitle(R.string.group_create_group_type_label)
            .setSingleChoiceItems(
                groupTypeAdapter.items.map { getString(it.titleResId) }.toTypedArray(),
                groupTypeAdapter.getCurSelectedGroupPosition()
            ) { dialog, which ->
                groupTypeAdapter.setCurSelectedGroupTypeByPosition(which)
                // Picking an item applies it immediately and closes the dialog, so no confirm
                // button is needed.
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                groupTypeAdapter.setCurSelectedGroupType(savedCurSelectedGroupType)
            }
            .show()
    }

    /**
     * Called from onCreate and through the GroupTypeAdapter.Callback interface, and keeps the
     * visible label in step with the selected type.
     */
    override fun onGroupTypeSelected(curSelectedGroupType: GroupTypeAdapter.GroupType) {
        tvGroupType.text = getString(curSelectedGroupType.titleResId)
    }
}
