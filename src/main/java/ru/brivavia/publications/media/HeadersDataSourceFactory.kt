/*
 * Builds ExoPlayer HTTP data sources that send a fixed set of request headers. Each
 * createDataSourceInternal call makes a new DefaultHttpDataSource and copies every entry of the
 * constructor's map onto it as a request property, so each request the media source makes carries
 * them.
 */
package ru.brivavia.publications.media

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource

import timber.log.Timber

internal class HeadersDataSourceFactory(private val headers: HashMap<String, String>) : HttpDataSource.BaseFactory() {

    override fun createDataSourceInternal(defaultRequestProperties: HttpDataSource.RequestProperties): HttpDataSource {
        val httpDataSource = DefaultHttpDataSource.Factory().createDataSource()

        for (entry in headers.entries) {
            val key = entry.key
            val value = entry.value
            Timber.d("Log: buildMediaSource = $key")
            httpDataSource.setRequestProperty(key, value)
        }
        return httpDataSource
    }
}
