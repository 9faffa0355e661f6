package ru.brivavia.internal.dagger.qualifier

import javax.inject.Qualifier

/**
 * Marks the application's configured Gson (ApplicationModule.provideGson).
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class GsonQualifier
