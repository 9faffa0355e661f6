/*
 * Has the shape of a text-changed callback and toggles the send button from the login field: any
 * non-empty login shows the active icon and makes ivSend clickable, and an empty login shows the
 * inactive icon and blocks clicks.
 */
package ru.brivavia.publications.delegates

import ru.cherkizovo.R

internal class PublicationDelegateLoginTextChangedListener(
        private val holder: PublicationDelegate.Holder
) : (CharSequence?, Int, Int, Int) -> Unit {
    override fun invoke(text: CharSequence?, start: Int, before: Int, count: Int) {
        if (text != null) {
            // The length is taken from etLogin, not from the text argument, which only decides
            // whether an update happens at all.
            val loginSize = holder.etLogin.text.toString().length
            val activated = loginSize > 0
            val enabledImageRes = when(loginSize > 0) {
                true -> R.drawable.ic_poll_send_button_active
                false -> R.drawable.ic_poll_send_button_inactive
            }
            holder.ivSend.setImageResource(enabledImageRes)
            holder.ivSend.isClickable = activated
        }
    }
}
