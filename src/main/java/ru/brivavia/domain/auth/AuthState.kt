/*
 * The sign-in steps that the server can ask for next, one subclass each, so callers branch on the
 * subclass. Steps with no fields need nothing more to go on. The others carry the phone, the url
 * the step is sent to, and the confirmation id, hash or password settings that the next request
 * needs.
 */
package ru.brivavia.domain.auth

import ru.brivavia.domain.network.response.auth.PasswordSettings

/**
 * The next step of signing in that the server asked for. [url] is where that step is sent.
 */
abstract class AuthState {
    class LoginWithSnils : AuthState()
    class ShowNotRegisteredText : AuthState()
    class LoginViaEmail : AuthState()
    class LoginViaCompanion : AuthState()
    class GoToAcceptPolicy(val phoneNumber: String, val url: String) : AuthState()
    class SkipRegistration(val phoneNumber: String, val url: String, val policyAccepted: Boolean?) : AuthState()
    class ChoseCompany(val phoneNumber: String) : AuthState()
    class CreateCompany(val phoneNumber: String, val url: String) : AuthState()
    class RegisterUser(val phoneNumber: String, val url: String) : AuthState()
    class ShowCaptcha(val url: String) : AuthState()
    class ConfirmEmail(val url: String, val hash: String) : AuthState()
    /**
     * newAppTokenUrl may be null, while url is always present.
     */
    class LoginViaSms(val url: String, val newAppTokenUrl: String?) : AuthState()
    class GoToBrowser(val url: String) : AuthState()
    class GetToken(val url: String, val confirmationId: String) : AuthState()
    class ConfirmSnilsLoginRegistration(val url: String, val confirmationId: String) : AuthState()
    class ConfirmSnilsPasswordReset(val url: String, val confirmationId: String) : AuthState()
    /**
     * The hash and password settings come from the confirmed code and go with the new password to
     * completeSnilsRegistration.
     */
    class CompleteSnilsLoginRegistration(val url: String, val hash: String, val passwordSettings: PasswordSettings) : AuthState()
    class CompleteSnilsPasswordReset(val url: String, val hash: String, val passwordSettings: PasswordSettings) : AuthState()
}
