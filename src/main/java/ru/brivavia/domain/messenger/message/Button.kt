package ru.brivavia.domain.messenger.message

/**
 * One bot button. Tapping it sends action.text back to the chat (see ActivatedButtonRequest).
 */
class Button(val action: Action) {

    class Action(val text: String)
}
