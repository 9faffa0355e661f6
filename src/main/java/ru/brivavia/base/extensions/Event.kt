package ru.brivavia.base.extensions

import androidx.lifecycle.MutableLiveData

/**
 * A LiveData value meant to be handled once, such as a navigation command.
 */
class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * The content on the first call, null afterwards.
     */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}

fun <T> postEvent(liveData: MutableLiveData<Event<T>>, value: T) = liveData.postValue(Event(value))
