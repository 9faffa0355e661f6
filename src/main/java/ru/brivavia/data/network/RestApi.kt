package ru.brivavia.data.network

import com.google.gson.GsonBuilder
import io.reactivex.Single
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ru.brivavia.MainApp
import ru.brivavia.base.gson.ThreeTenGsonAdapter
import ru.brivavia.internal.di.Injection

/**
 * Builds the services of the server API. A relative path of a service goes to the user's network
 * (NetworkSettings.baseUrl), or to the core server before that is known; an absolute URL stays as
 * it is. A request marked with the CUSTOM_TOKEN_KEY header carries the token.
 */
object RestApi {

    /** Stands for the current server in the services' relative paths. */
    private const val SERVER = "server.invalid"
    private const val TOKEN_HEADER = "CUSTOM_TOKEN_KEY"

    private val settings get() = Injection.provideNetworkSettings(MainApp.instance)

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://$SERVER/")
            .client(OkHttpClient.Builder().addInterceptor(::intercept).build())
            .addConverterFactory(GsonConverterFactory.create(ThreeTenGsonAdapter.registerOffsetDateTime(GsonBuilder()).create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    /**
     * Turns a failed request whose body the server wrote into a [ServerError]. With [parseErrors]
     * false the request's errors reach the caller as they are.
     */
    fun <T> prepareRequest(request: Single<T>, parseErrors: Boolean = true): Single<T> =
        if (parseErrors) request.onErrorResumeNext { e: Throwable -> Single.error(e.toServerError() ?: e) }
        else request

    private fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder().removeHeader(TOKEN_HEADER)
        if (request.url.host == SERVER) {
            val server = settings.baseUrl ?: NetworkSettings.getBaseCoreUrl(MainApp.instance.packageName)
            val relative = request.url.encodedPath.removePrefix("/") + (request.url.encodedQuery?.let { "?$it" } ?: "")
            builder.url(server.removeSuffix("/").plus("/").toHttpUrl().resolve(relative)!!)
        }
        if (request.header(TOKEN_HEADER) != null) {
            (settings.authToken ?: settings.limitedToken)?.let { builder.header("Authorization", "OAuth $it") }
        }
        return chain.proceed(builder.build())
    }
}
