/*
 * Maps the failure category to a title and button text on start and to an action on click: the
 * auth category closes the screen and the SMS category opens feedback. Any other category,
 * including an empty one, changes nothing in either method.
 */
package ru.brivavia.auth.fail

import ru.cherkizovo.R
import ru.brivavia.base.SubscriptionsPresenter

class FailPresenter(
    private val view: View,
    val category: String
) : SubscriptionsPresenter() {

    override fun start() {
        when (category) {
            FailActivity.EXTRA_FROM_AUTH -> {
                view.setButtonText(R.string.fail_enter)
                view.setTitle(R.string.fail_title)
            }
            FailActivity.EXTRA_FROM_SMS -> {
                view.setButtonText(R.string.feedback_title)
                view.setTitle(R.string.feedback_problem_with_auth)
            }
        }

    }

    fun onButtonClick() {
        when (category) {
            FailActivity.EXTRA_FROM_AUTH -> {
                view.kill()

            }
            FailActivity.EXTRA_FROM_SMS -> {
                view.openFeedback()
            }
        }
    }

    interface View {
        fun setTitle(resource: Int)
        fun setButtonText(resource: Int)
        fun kill()
        fun openFeedback()
    }

}
