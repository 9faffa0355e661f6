package ru.brivavia.utils.rx

import javax.inject.Qualifier

/**
 * Marks the scheduler that runs on the main thread.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class UiThread
