/*
 * Runs the sign-in flows against AuthService over Retrofit: SMS code, login and password through a
 * home server, email confirmation, SNILS registration and companion login, plus phone-change and
 * usage-rules actions. Most requests go through RestApi.prepareRequest and are subscribed on the
 * io scheduler. The shared state is NetworkSettings. Token responses write baseUrl, apiUrl and
 * authToken, and temporary client tokens go to limitedToken. Logout and failed home-code steps
 * clear these values. Multi-step flows emit an AuthState that proceedNextStep picks from the
 * server's nextStep string, and that state carries the url and ids the next call needs.
 */
package ru.brivavia.data.auth

import android.net.Uri

import io.reactivex.Completable
import io.reactivex.Single

import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.AuthService
import ru.brivavia.domain.auth.AuthNetworkGateway
import ru.brivavia.domain.auth.AuthState
import ru.brivavia.domain.auth.CompanyNetwork
import ru.brivavia.domain.auth.HomeCodeHolder
import ru.brivavia.domain.auth.UsageRules
import ru.brivavia.domain.network.response.agreement.UsageRulesResponse
import ru.brivavia.domain.network.response.auth.BaseAuthResponse
import ru.brivavia.domain.network.response.auth.Captcha
import ru.brivavia.domain.network.response.auth.ConfirmLoginResponse
import ru.brivavia.domain.network.response.auth.ConfirmSnilsRegistration
import ru.brivavia.domain.network.response.auth.NetworkInfoResponse
import ru.brivavia.domain.users.User
import ru.brivavia.utils.DeviceUtils

import timber.log.Timber

/**
 * Keeps no state of its own besides the Retrofit service. Everything that must outlive a call is
 * written into the injected NetworkSettings.
 */
class AuthNetworkApi constructor(
    private val networkSettings: NetworkSettings,
    private val rxSchedulers: RxSchedulers
) :
    AuthNetworkGateway {

    /**
     * Created once per instance from RestApi, and every method builds its request from it.
     */
    private var authService: AuthService = RestApi.createService(AuthService::class.java)

    private companion object {

        // Sent as the client secret on token requests. GRANT_TYPE_CLIENT asks for the temporary
        // client token in getTempToken, and GRANT_TYPE_HOME exchanges a home code in
        // continueHomeCodeLogin.
        private const val CLIENT_SECRET = "android"
        private const val GRANT_TYPE_CLIENT = "client_credentials"
        private const val GRANT_TYPE_HOME = "home_authorization_code"
    }

    /**
     * Exchanges a confirmed email code for a token at the given url, then stores the returned base
     * url, api url and access token. If the response has no token, the settings stay untouched and
     * the !! fails the Single with a NullPointerException instead of emitting a user id.
     */
    override fun tokenByConfirmedEmail(
        email: String,
        url: String,
        hash: String,
        code: String

    ): Single<Long> {
        return RestApi.prepareRequest(
            authService
                .tokenByConfirmedEmail(
                    getTokenHost = url,
                    login = email,
                    clientSecret = CLIENT_SECRET,
                    code = code,
                    hash = hash
                )
        )
            .subscribeOn(rxSchedulers.io)
            .map { response ->
                response.token?.let {
                    networkSettings.baseUrl = it.baseUrl
                    networkSettings.apiUrl = it.apiUrl
                    networkSettings.authToken = it.accessToken
                }
                response.token?.userId!!
            }
    }

    /**
     * Starts a password reset for a SNILS login. The phone number is passed to proceedNextStep
     * because its policy, signup and company branches dereference it with !!.
     */
    override fun beginResetPasswordWithSnils(login: String, phoneNumber: String): Single<AuthState> {
        return RestApi.prepareRequest(authService.beginResetPasswordWithSnils(login, phoneNumber))
            .subscribeOn(rxSchedulers.io)
            .map { proceedNextStep(it, phoneNumber, null) }
    }

    /**
     * Sends the code for a SNILS registration. Because the phone is passed as null, a next step
     * such as signup_user or accept_policy would fail the Single with a NullPointerException.
     */
    override fun confirmSnilsRegistration(
        url: String,
        confirmationId: String,
        code: String

    ): Single<AuthState> {
        return RestApi.prepareRequest(
            authService.confirmSnilsRegistration(
                url, confirmationId, code
            )
        )
            .subscribeOn(rxSchedulers.io)
            .map { it.data }
            .map { proceedNextStep(it, null, null) }
    }

    /**
     * Requests a fresh token and overwrites the stored urls and access token. When the response
     * has no token nothing changes, and the Completable still completes.
     */
    override fun renewToken(): Completable {
        return Completable.fromSingle(
            RestApi.prepareRequest(authService.renewToken())
                .subscribeOn(rxSchedulers.io)
                .map { response ->
                    response.token?.let {
                        networkSettings.baseUrl = it.baseUrl
                        networkSettings.apiUrl = it.apiUrl
                        networkSettings.authToken = it.accessToken
                    }
                    Unit
                }
        )
    }

    override fun beginSnilsRegistration(phoneNumber: String): Single<AuthState> {
        return RestApi.prepareRequest(authService.beginSnilsRegistration(phoneNumber))
            .subscribeOn(rxSchedulers.io)
            .map { it.data }
            .map { proceedNextStep(it, phoneNumber, null) }
    }

    /**
     * Finishes SNILS registration with the password and hash, stores the returned urls and token,
     * and emits the user id. A missing token fails the Single at the !!.
     */
    override fun completeSnilsRegistration(
        url: String,
        login: String,
        clientSecret: String,
        password: String,
        hash: String

    ): Single<Long> {
        return RestApi.prepareRequest(
            authService.completeSnilsRegistration(
                url, login, clientSecret, password, hash
            )
        )
            .subscribeOn(rxSchedulers.io)
            .map { response ->
                response.token?.let {
                    networkSettings.baseUrl = it.baseUrl
                    networkSettings.apiUrl = it.apiUrl
                    networkSettings.authToken = it.accessToken
                }
                response.token!!.userId
            }
    }

    /**
     * Emits the captcha's data field. resolveCaptcha later sends the typed answer and emits
     * whether the server confirmed it.
     */
    override fun getCaptcha(url: String): Single<Captcha> {
        return authService.getCaptcha(url)
            .subscribeOn(rxSchedulers.io)
            .map { it.data }
    }

    /**
     * Second half of a phone change: sends the new number, a confirmation id of the kind
     * startChangeOfPhone emits, and the SMS code, then emits the updated user.
     */
    override fun completeChangeOfPhone(phoneNumber: String, confirmationId: String, smsCode: String): Single<User> {
        return RestApi.prepareRequest(authService.endChangeOfPhone(phoneNumber, confirmationId, smsCode))
            .subscribeOn(rxSchedulers.io)
            .map { it.user }
    }

    override fun startChangeOfPhone(phoneNumber: String): Single<String> {
        return RestApi.prepareRequest(
            authService
                .startChangeOfPhone(phoneNumber)
        )
            .subscribeOn(rxSchedulers.io)
            .map { it.confirmationId }
    }

    override fun resolveCaptcha(url: String, code: String): Single<Boolean> {
        return RestApi.prepareRequest(authService.resolveCaptcha(url, code))
            .subscribeOn(rxSchedulers.io)
            .map { it.data.isConfirmed }
    }

    /**
     * Logs in with login and password in three steps. It fetches network info for the entered
     * address, points NetworkSettings at the reported base and api urls, then asks the home server
     * for a home code. The emitted pair holds the next AuthState, or null when the server names no
     * next step, plus a HomeCodeHolder. That holder carries the phone and the code and uid that
     * continueHomeCodeLogin takes.
     */
    override fun loginByLoginPassword(
        networkUrl: String,
        login: String,
        password: String,
        phone: String?

    ): Single<Pair<AuthState?, HomeCodeHolder>> {
        return getNetworkInfo(networkUrl, login)
            .flatMap {
                val homeUrl = createHomeUrl(it)
                val baseUrl = it.network.base_url
                val apiUrl = it.network.api_url
                Timber.i("Home url $homeUrl")
                Timber.i("Base url: $baseUrl")
                Timber.i("Api url: $apiUrl")
                // The urls are stored only for a successful network info response; otherwise the
                // previous values stay.
                if (it.isSuccessful()) {
                    networkSettings.baseUrl = baseUrl
                    networkSettings.apiUrl = apiUrl
                }

                // This doOnError is attached only to the home-code request. A rejected password
                // therefore clears the urls just set, while a failed network info request leaves
                // them as they were.
                RestApi.prepareRequest(authService.getHomeCode(homeUrl, login, password))
                    .doOnError {
                        networkSettings.baseUrl = null
                        networkSettings.apiUrl = null
                    }
            }
            .map {
                // A null nextStep leaves the state null. Any other value goes through
                // proceedNextStep with a null phone, so its phone-requiring branches would throw
                // here.
                if (it.nextStep == null) {
                    null to it
                } else {
                    proceedNextStep(it, null, null) to it
                }
            }
            .map {
                it.first to HomeCodeHolder(phone, it.second.code, it.second.uid)
            }
            .subscribeOn(rxSchedulers.io)

    }

    /**
     * Exchanges the home code and uid for an access token and emits the user id. Only authToken is
     * written here, and the base and api urls are cleared on failure. A response without a token
     * fails inside doOnSuccess at the !!. No io scheduler is applied in this chain.
     */
    override fun continueHomeCodeLogin(code: String, uid: String): Single<Long> {
        return RestApi.prepareRequest(
            authService
                .getTokenByHomeCode(
                    code = code,
                    uid = uid,
                    grantType = GRANT_TYPE_HOME,
                    clientSecret = "android"
                )
        )
            .doOnSuccess {
                networkSettings.authToken = it.token!!.accessToken
            }
            .doOnError {
                networkSettings.baseUrl = null
                networkSettings.apiUrl = null
            }
            .map { it.token!!.userId }
    }

    private fun correctUrl(url: String): String {
        var result = url.replace("http://", "https://")
        // Trim redundant trailing slashes, checking the longer suffix first
        if (result.endsWith("///")) {
            result = result.removeSuffix("//")
        } else if (result.endsWith("//")) {
            result = result.removeSuffix("/")
        }
        return result
    }

    /**
     * Adopts a session handed over from a companion: stores the corrected urls and the token and
     * drops any limited token. When apiUrl is null, the stored api url is kept. The writes run
     * inside fromCallable, so nothing changes until the Single is subscribed.
     */
    override fun loginByCompanion(networkUrl: String, apiUrl: String?, user: User, token: String): Single<AuthState> {
        return Single.fromCallable {
            networkSettings.baseUrl = correctUrl(networkUrl)
            if (apiUrl != null) {
                networkSettings.apiUrl = correctUrl(apiUrl)
            }
            networkSettings.authToken = token
            networkSettings.limitedToken = null
            AuthState.LoginViaCompanion()
        }
    }

    /**
     * A home_url H yields H/api/v2/oauth/homecode, so a trailing slash on H produces a double
     * slash.
     */
    private fun createHomeUrl(networkInfo: NetworkInfoResponse): String {
        val homeBaseUrl = networkInfo.network.home_url
        return "$homeBaseUrl/api/v2/oauth/homecode"
    }

    /**
     * Builds the network info url on the computation scheduler, then switches to io for the
     * request, which also carries the login.
     */
    private fun getNetworkInfo(networkUrl: String, login: String): Single<NetworkInfoResponse> {
        return Single
            .fromCallable {
                Timber.i("networkUrl: $networkUrl")
                constructNetworkInfoUrl(networkUrl)
            }
            .subscribeOn(rxSchedulers.computation)
            .observeOn(rxSchedulers.io)
            .flatMap { networkUrl ->
                Timber.i("NetworkUrl: $networkUrl")
                RestApi.prepareRequest(authService.getNetworkInfo(networkUrl, login))
            }
    }

    private fun constructNetworkInfoUrl(baseUrl: String): String {
        val parsed = Uri.parse(baseUrl)
        val uri = if (parsed.scheme == null) Uri.parse("https://$baseUrl") else parsed
        val scheme = uri.scheme ?: "https"
        return Uri.Builder()
            .scheme(scheme)
            .encodedPath(uri.encodedSchemeSpecificPart)
            .appendEncodedPath("/api/v2/network")
            .build()
            .toString()
    }


    /**
     * Turns the server's nextStep string into the AuthState for the next screen, and null or an
     * unknown value falls back to LoginViaEmail. Phone-based states use phoneNumber!!, and several
     * branches cast the response to a concrete type, so a missing phone or a mismatched response
     * type throws. Example: get_token on a ConfirmLoginResponse yields GetToken(url, confirmId).
     */
    private fun proceedNextStep(response: BaseAuthResponse, phoneNumber: String?, policyAccepted: Boolean?): AuthState {
        return when (response.nextStep) {
            "sign_in_with_login" -> AuthState.LoginWithSnils()
            "show_registration_message" -> AuthState.ShowNotRegisteredText()
            "accept_policy" -> AuthState.GoToAcceptPolicy(phoneNumber!!, response.url)
            "signup_ext_user" -> AuthState.SkipRegistration(
                phoneNumber!!,
                response.url,
                policyAccepted = policyAccepted
            )
            "chose_company" -> AuthState.ChoseCompany(phoneNumber!!)
            "create_company" -> AuthState.CreateCompany(phoneNumber!!, response.url)
            "complete_login_registration", "complete_reset_password_with_login" -> {
                // Only ConfirmSnilsRegistration carries the hash and password settings; any other
                // response type throws ClassCastException here.
                val snilsResponse = (response as ConfirmSnilsRegistration)
                AuthState.CompleteSnilsLoginRegistration(
                    response.url, snilsResponse.hash, snilsResponse.passwordSettings
                )
            }
            "captcha_confirmation" -> AuthState.ShowCaptcha(response.url)
            "confirm_email" -> AuthState.ConfirmEmail(response.url, response.confirmationHash!!)
            "start_login_user" -> AuthState.LoginViaSms(response.url, response.getNewAppTokenUrl)
            "goto_browser" -> AuthState.GoToBrowser(response.url)
            "get_token" ->
                AuthState.GetToken(response.url, (response as ConfirmLoginResponse).confirmId)
            "signup_user" -> AuthState.RegisterUser(phoneNumber!!, response.url)
            "confirm_login_registration" -> AuthState.ConfirmSnilsLoginRegistration(
                response.url,
                (response as ConfirmLoginResponse).confirmId
            )
            "confirm_reset_password_with_login" -> AuthState.ConfirmSnilsLoginRegistration(
                response.url,
                (response as ConfirmLoginResponse).confirmId
            )
            else -> AuthState.LoginViaEmail()
        }
    }

    /**
     * Starts SMS login. A temporary client token is fetched and stored as limitedToken, then the
     * phone is sent to the default login endpoint. If the reply is start_login_user with
     * getNewAppToken set, a second temporary token is fetched from getNewAppTokenUrl and the login
     * is resent to the reply's url. signup_ext_user goes on to signupExistingUserProcessed, and
     * any other reply is mapped by proceedNextStep.
     */
    override fun startLoginByPhone(
        phoneNumber: String,
        policyAccepted: Boolean?,
        companyNetwork: CompanyNetwork?,
        versionName: String

    ): Single<AuthState> {
        return getTempToken(null)
            .flatMap { startLoginBySMS(phoneNumber, companyNetwork?.hostWithSubHost, versionName) }
            .flatMap { response ->
                when {
                    // The repeated login waits in flatMap until the second temporary token has
                    // been stored.
                    response.nextStep == "start_login_user" && response.getNewAppToken -> {
                        getTempToken(response.getNewAppTokenUrl)
                            .flatMap {
                                return@flatMap startLoginBySMS(
                                    response.url,
                                    phoneNumber,
                                    companyNetwork?.hostWithSubHost,
                                    versionName
                                )
                            }
                            .map { proceedNextStep(it, phoneNumber, policyAccepted) }
                    }
                    response.nextStep == "signup_ext_user" -> signupExistingUserProcessed(
                        url = response.url,
                        phoneNumber = phoneNumber,
                        policyAccepted = policyAccepted,
                        versionName = versionName
                    )
                    else -> Single.fromCallable { proceedNextStep(response, phoneNumber, policyAccepted) }
                }
            }
    }

    /**
     * Registers a user who already exists, then maps the reply to the next AuthState using the
     * same phone and policy flag.
     */
    override fun signupExistingUserProcessed(
        url: String,
        phoneNumber: String,
        policyAccepted: Boolean?,
        versionName: String

    ): Single<AuthState> {
        return signupExistingUser(
            url = url,
            phoneNumber = phoneNumber,
            policyAccepted = policyAccepted,
            versionName = versionName
        ).map { proceedNextStep(it, phoneNumber, policyAccepted) }
    }

    /**
     * Sends the phone, the device IP, a user agent built from the version name and the policy flag
     * to the url the server named for this step.
     */
    private fun signupExistingUser(
        url: String,
        phoneNumber: String,
        policyAccepted: Boolean?,
        versionName: String

    ): Single<ConfirmLoginResponse> {
        return RestApi.prepareRequest(
            authService
                .signupExistingUser(
                    getTokenBySmsHost = url,
                    phoneNumber = phoneNumber,
                    ip = DeviceUtils.getIPAddress(true),
                    userAgent = DeviceUtils.getPhoneModelAndVersion(versionName),
                    policyAccepted = policyAccepted
                )
        )
            .subscribeOn(rxSchedulers.io)
    }

    /**
     * With a url, the token comes from that host; with null, it comes from the service's default
     * endpoint. On success the access token is saved as limitedToken, and a response without a
     * token fails at the !!.
     */
    private fun getTempToken(url: String?): Single<String> {
        val request = if (url != null) {
            authService.getToken(url, GRANT_TYPE_CLIENT, CLIENT_SECRET)
        } else {
            authService.getToken(GRANT_TYPE_CLIENT, CLIENT_SECRET)
        }
        return RestApi.prepareRequest(request)
            .map { it.token!!.accessToken }
            .doOnSuccess {
                networkSettings.limitedToken = it
            }
            .subscribeOn(rxSchedulers.io)
    }

    /**
     * First login request, sent to the service's default host with the optional company alias.
     */
    private fun startLoginBySMS(
        phoneNumber: String,
        companyHost: String?,
        versionName: String

    ): Single<ConfirmLoginResponse> {
        return RestApi.prepareRequest(
            authService
                .startLoginBySMS(
                    login = phoneNumber,
                    alias = companyHost,
                    ip = DeviceUtils.getIPAddress(true),
                    userAgent = DeviceUtils.getPhoneModelAndVersion(versionName)
                )
        )
            .subscribeOn(rxSchedulers.io)
    }

    /**
     * Repeated login request, sent to the host named by the previous reply.
     */
    private fun startLoginBySMS(
        url: String,
        phoneNumber: String,
        companyHost: String?,
        versionName: String

    ): Single<ConfirmLoginResponse> {
        return RestApi.prepareRequest(
            authService
                .startLoginBySMS(
                    host = url,
                    phoneNumber = phoneNumber,
                    alias = companyHost,
                    ip = DeviceUtils.getIPAddress(true),
                    userAgent = DeviceUtils.getPhoneModelAndVersion(versionName)
                )
        )
            .subscribeOn(rxSchedulers.io)
    }

    /**
     * Signs up a new user by SMS with name, surname and optional position and subdivision, then
     * maps the reply to the next AuthState.
     */
    override fun registerUser(
        url: String,
        phoneNumber: String, name: String,
        surname: String,
        position: String?,
        subdivision: String?,
        policyAccepted: Boolean?,
        versionName: String

    ): Single<AuthState> {
        return RestApi.prepareRequest(
            authService
                .signUpBySms(
                    host = url,
                    login = phoneNumber,
                    name = name,
                    lastName = surname,
                    position = position,
                    subdivision = subdivision,
                    ip = DeviceUtils.getIPAddress(true),
                    userAgent = DeviceUtils.getPhoneModelAndVersion(versionName),
                    policyAccepted = policyAccepted
                )
        )
            .map { proceedNextStep(it, phoneNumber, policyAccepted) }
            .subscribeOn(rxSchedulers.io)
    }

    /**
     * Exchanges the confirmation id and SMS code for a token. Urls and token are stored only when
     * a token comes back. The pair holds the server's next step and the user id, and either may be
     * null.
     */
    override fun completeLoginByPhone(url: String, confirmationId: String, smsCode: String): Single<Pair<String?, Long?>> {
        return RestApi.prepareRequest(
            authService
                .getTokenBySms(
                    tokenUrl = url,
                    clientSecret = CLIENT_SECRET,
                    confirmId = confirmationId,
                    confirmCode = smsCode
                )
        )
            .subscribeOn(rxSchedulers.io)
            .doOnSuccess { response ->
                response.token?.let {
                    networkSettings.authToken = it.accessToken
                    networkSettings.baseUrl = it.baseUrl
                    networkSettings.apiUrl = it.apiUrl
                }
            }
            .map { it.nextStep to it.token?.userId }
    }

    override fun getCompanies(phoneNumber: String): Single<List<CompanyNetwork>> {
        return RestApi.prepareRequest(authService.getCompanies(phoneNumber))
            .map { response ->
                response.companies.map { CompanyNetwork(it.title, it.url) }
            }
            .subscribeOn(rxSchedulers.io)
    }

    /**
     * doAfterTerminate clears urls, auth token and limited token whether the logout request
     * succeeded or failed, so the local session ends even when the server call errors.
     */
    override fun logout(): Completable {
        return Completable.fromSingle(
            RestApi.prepareRequest(authService.logout())
                .doAfterTerminate {
                    networkSettings.baseUrl = null
                    networkSettings.apiUrl = null
                    networkSettings.authToken = null
                    networkSettings.limitedToken = null
                }
                .subscribeOn(rxSchedulers.io)
        )
    }

    /**
     * Synchronous local reset of the urls and auth token. Unlike logout, it sends no request and
     * keeps limitedToken.
     */
    override fun removeAuthToken() {
        networkSettings.run {
            apiUrl = null
            baseUrl = null
            authToken = null
        }
    }

    /**
     * Passes policyAccepted as true, so a following signup_ext_user state records the acceptance.
     */
    override fun acceptRegistrationAgreement(phoneNumber: String, url: String): Single<AuthState> {
        return RestApi.prepareRequest(authService.acceptRegistrationUsageRules(url, phoneNumber))
            .map { proceedNextStep(it, phoneNumber, true) }
            .subscribeOn(rxSchedulers.io)
    }

    override fun acceptUpdatedAgreement(): Completable {
        return Completable.fromSingle(
            RestApi.prepareRequest(authService.acceptUsageRules())
                .subscribeOn(rxSchedulers.io)
        )
    }

    /**
     * Both agreement getters convert the response with toModel into title, text and accept url.
     */
    override fun getUpdatedAgreementText(): Single<UsageRules> {
        return RestApi.prepareRequest(authService.getUpdatedUsageRules())
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)
    }

    override fun getRegistrationAgreementText(url: String): Single<UsageRules> {
        return RestApi.prepareRequest(authService.getUsageRules(url))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)
    }

    override fun restorePassword(url: String, email: String): Completable {
        return Completable.fromSingle(
            RestApi.prepareRequest(authService.restorePassword(formatNetworkUrl(url), email))
                .subscribeOn(rxSchedulers.io)
        )
    }

    /**
     * An address with no path segment first gets net_home/ appended, then the restore path
     * follows. A bare host H gives H/net_home/api/v2/registration/restore_password, while H/net
     * gives H/net/api/v2/registration/restore_password.
     */
    private fun formatNetworkUrl(networkUrl: String): String {
        var uri = Uri.parse(networkUrl)
        val segments = uri.pathSegments.size
        if (segments < 1) uri = Uri.withAppendedPath(uri, "net_home/")
        return Uri.withAppendedPath(uri, "api/v2/registration/restore_password").toString()
    }

    /**
     * Requests an SMS to confirm a phone, sending the device IP and user agent, and emits the
     * confirmation id. completeConfirmPhone takes such an id with the received code.
     */
    override fun startConfirmPhone(phoneNumber: String, versionName: String): Single<String> {
        return RestApi.prepareRequest(
            authService
                .startConfirmPhone(
                    newPhone = phoneNumber,
                    ip = DeviceUtils.getIPAddress(true),
                    userAgent = DeviceUtils.getPhoneModelAndVersion(versionName)
                )
        )
            .subscribeOn(rxSchedulers.io)
            .map { it.confirmationId }
    }

    override fun completeConfirmPhone(confirmId: String, code: String): Completable {
        return Completable.fromSingle(
            RestApi.prepareRequest(authService.completeConfirmPhone(confirmId, code))
                .subscribeOn(rxSchedulers.io)
        )
    }

}

/**
 * Получение соглашения о правилах использования
 */
internal fun UsageRulesResponse.toModel() = UsageRules(
    agreementTitle,
    agreementText,
    acceptUrl
)
