package ru.brivavia.domain.auth

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.domain.network.response.auth.Captcha
import ru.brivavia.domain.users.User

/**
 * The server's sign-in steps. The calls that sign the user in store the network and the token,
 * and return the user's id.
 */
interface AuthNetworkGateway {

    fun tokenByConfirmedEmail(email: String, url: String, hash: String, code: String): Single<Long>

    fun beginResetPasswordWithSnils(login: String, phoneNumber: String): Single<AuthState>

    fun confirmSnilsRegistration(url: String, confirmationId: String, code: String): Single<AuthState>

    fun renewToken(): Completable

    fun beginSnilsRegistration(phoneNumber: String): Single<AuthState>

    fun completeSnilsRegistration(url: String, login: String, clientSecret: String, password: String, hash: String): Single<Long>

    fun getCaptcha(url: String): Single<Captcha>

    fun completeChangeOfPhone(phoneNumber: String, confirmationId: String, smsCode: String): Single<User>

    fun startChangeOfPhone(phoneNumber: String): Single<String>

    fun resolveCaptcha(url: String, code: String): Single<Boolean>

    /**
     * The state is null when the server asks for no further step: the login goes on with the home
     * code.
     */
    fun loginByLoginPassword(networkUrl: String, login: String, password: String, phone: String?): Single<Pair<AuthState?, HomeCodeHolder>>

    fun continueHomeCodeLogin(code: String, uid: String): Single<Long>

    fun loginByCompanion(networkUrl: String, apiUrl: String?, user: User, token: String): Single<AuthState>

    fun startLoginByPhone(phoneNumber: String, policyAccepted: Boolean?, companyNetwork: CompanyNetwork?, versionName: String): Single<AuthState>

    fun signupExistingUserProcessed(url: String, phoneNumber: String, policyAccepted: Boolean?, versionName: String): Single<AuthState>

    fun registerUser(
        url: String,
        phoneNumber: String,
        name: String,
        surname: String,
        position: String?,
        subdivision: String?,
        policyAccepted: Boolean?,
        versionName: String
    ): Single<AuthState>

    /**
     * The server's next step, null when there is none, and the user's id once signed in.
     */
    fun completeLoginByPhone(url: String, confirmationId: String, smsCode: String): Single<Pair<String?, Long?>>

    fun getCompanies(phoneNumber: String): Single<List<CompanyNetwork>>

    fun logout(): Completable

    fun removeAuthToken()

    fun acceptRegistrationAgreement(phoneNumber: String, url: String): Single<AuthState>

    fun acceptUpdatedAgreement(): Completable

    fun getUpdatedAgreementText(): Single<UsageRules>

    fun getRegistrationAgreementText(url: String): Single<UsageRules>

    fun restorePassword(url: String, email: String): Completable

    fun startConfirmPhone(phoneNumber: String, versionName: String): Single<String>

    fun completeConfirmPhone(confirmId: String, code: String): Completable
}
