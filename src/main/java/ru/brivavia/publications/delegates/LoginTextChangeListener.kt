package ru.brivavia.publications.delegates

import org.jetbrains.anko.__TextWatcher

/**
 * Sets up the watcher of the poll's new-option field; given to Anko's textChangedListener.
 */
internal class LoginTextChangeListener(
        private val holder: PublicationDelegate.Holder
) : (__TextWatcher) -> Unit {
    override fun invoke(watcher: __TextWatcher) = watcher.onTextChanged(PublicationDelegateLoginTextChangedListener(holder))
}
