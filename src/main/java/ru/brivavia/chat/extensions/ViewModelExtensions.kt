package ru.brivavia.chat.extensions

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

/**
 * The view model of this screen, built by [create] on first use (there is no Dagger component).
 * Its SavedStateHandle starts with [args], e.g. the extras of the activity's intent.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : ViewModel, O> O.chatViewModel(args: Bundle?, crossinline create: (SavedStateHandle) -> T): T
        where O : ViewModelStoreOwner, O : SavedStateRegistryOwner =
    ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, args) {
        override fun <V : ViewModel> create(key: String, modelClass: Class<V>, handle: SavedStateHandle): V =
            create(handle) as V
    }).get(T::class.java)
