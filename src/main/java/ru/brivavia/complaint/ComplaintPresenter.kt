/*
 * Drives the complaint screen. start sets the view up for a post or a profile and lists the
 * reasons. The view then reports the chosen index and the text, and checkButton enables the button
 * only when send would go ahead. send picks the user or the post request by the type of the
 * reason; on failure it logs the error, runs checkButton to enable the button again and shows the
 * message.
 */
package ru.brivavia.complaint

import io.reactivex.android.schedulers.AndroidSchedulers
import ru.cherkizovo.R
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.network.requests.complain.PostComplainReason
import ru.brivavia.domain.network.requests.complain.UserComplainReason
import ru.brivavia.domain.publications.SendPostComplain
import ru.brivavia.domain.users.SendUserComplain
import timber.log.Timber

/**
 * Reports the post or the person [id]: one reason must be chosen; the text is required only for
 * the reason "other".
 */
class ComplaintPresenter(
    private val view: View,
    private val sendPostComplain: SendPostComplain,
    private val sendUserComplain: SendUserComplain,
    private val id: Long,
    private val userName: String?,
    private val typeProfile: Boolean
) : SubscriptionsPresenter() {

    /**
     * LABELS keeps insertion order, so this yields the four reasons of one enum in the order they
     * are listed there: UserComplainReason ones for a profile, PostComplainReason ones for a post.
     */
    private val reasons = LABELS.keys.filter { (it is UserComplainReason) == typeProfile }

    /**
     * The index of the chosen reason in the shown list, -1 before one is chosen.
     */
    var chosenIndex = -1
        private set

    private var text = ""

    override fun start() {
        if (typeProfile) view.setForProfile() else view.setForPost()
        regenerateList()
        checkButton()
        view.showMain()
    }

    fun setText(text: String) {
        this.text = text
    }

    fun setPostReasonByIndex(index: Int) {
        chosenIndex = index
    }

    fun regenerateList() {
        view.setVariants(reasons.map { LABELS.getValue(it) })
    }

    fun checkButton() {
        if (isReady()) view.enableButton() else view.disableButton()
    }

    private fun isReady(): Boolean {
        // getOrNull turns -1, or an index past the list, into null, so nothing counts as chosen.
        // For example, OTHER with text "  " is not ready, but SPAM with empty text is.
        val reason = reasons.getOrNull(chosenIndex) ?: return false
        return text.isNotBlank() || (reason != PostComplainReason.OTHER && reason != UserComplainReason.OTHER)
    }

    fun send() {
        if (!isReady()) return
        val reason = reasons[chosenIndex]
        Timber.i("Sending a complaint on ${userName ?: "post"} $id: $reason")
        // The button stays disabled while the request runs, so a second tap cannot send twice;
        // success leaves the screen.
        view.disableButton()
        val request = if (reason is UserComplainReason) {
            sendUserComplain.execute(SendUserComplain.Parameters(id, reason, text))
        } else {
            // Every reason that is not a UserComplainReason comes from the PostComplainReason keys
            // of LABELS, so this cast holds.
            sendPostComplain.execute(SendPostComplain.Parameters(id, reason as PostComplainReason, text))
        }
        subscriptions += request
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.alertSuccessAndExit() }, {
                Timber.e(it)
                checkButton()
                view.showError(it.message)
            })
    }

    interface View {
        fun showError(message: String?)
        fun alertSuccessAndExit()
        fun disableButton()
        fun enableButton()
        fun showMain()
        fun setVariants(variants: List<Int>)
        fun setForPost()
        fun setForProfile()
    }

    companion object {
        private val LABELS: Map<Enum<*>, Int> = linkedMapOf(
            PostComplainReason.SPAM to R.string.complaint_reason_spam,
            PostComplainReason.INSULT to R.string.complaint_reason_insult,
            PostComplainReason.FALSE_INFORMATION to R.string.complaint_reason_false_information,
            PostComplainReason.OTHER to R.string.complaint_reason_other,
            UserComplainReason.SPAM to R.string.complaint_reason_spam,
            UserComplainReason.INSULT to R.string.complaint_reason_insult,
            UserComplainReason.FAKE to R.string.complaint_reason_fake,
            UserComplainReason.OTHER to R.string.complaint_reason_other
        )
    }
}
