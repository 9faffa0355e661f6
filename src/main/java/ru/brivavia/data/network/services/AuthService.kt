/*
 * Declares the Retrofit endpoints for sign-in, registration, token exchange, captcha, phone
 * changes and usage rules. Each method returns an RxJava Single that sends its request on
 * subscription and fails with an HTTP error for non-success statuses. Methods with a fixed path
 * resolve against the Retrofit base URL, while those taking an @Url argument go to whatever
 * address the caller passes, so one interface serves several hosts. Most methods declare the
 * CUSTOM_TOKEN_KEY header; getHomeCode declares DO_NOT_CHANGE_BASE_HEADER instead, and a few
 * declare none.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.agreement.UsageRulesResponse
import ru.brivavia.domain.network.response.auth.AuthTokenResponse
import ru.brivavia.domain.network.response.auth.CaptchaResponse
import ru.brivavia.domain.network.response.auth.CompaniesLoginResponse
import ru.brivavia.domain.network.response.auth.ConfirmLoginResponse
import ru.brivavia.domain.network.response.auth.ConfirmSnilsRegistrationResponse
import ru.brivavia.domain.network.response.auth.EndChangeOfPhoneResponse
import ru.brivavia.domain.network.response.auth.HomeCodeResponse
import ru.brivavia.domain.network.response.auth.NetworkInfoResponse
import ru.brivavia.domain.network.response.auth.ResolveCaptchaResponse
import ru.brivavia.domain.network.response.auth.SnilsConfirmLoginResponse
import ru.brivavia.domain.network.response.auth.StartConfirmPhoneResponse

interface AuthService {

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v3/login/renew")
    fun renewToken(): Single<AuthTokenResponse>

    /**
     * The captchaId argument is used as the whole request URL, not as an id appended to a path.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @GET
    fun getCaptcha(
        @Url captchaId: String
    ): Single<CaptchaResponse>

    /**
     * Sends the typed code as the captcha query parameter on the URL given in captchaId.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @GET
    fun resolveCaptcha(
        @Url captchaId: String,
        @Query("captcha") code: String
    ): Single<ResolveCaptchaResponse>

    /**
     * A form-encoded POST to the caller's host. Any null field, such as position, ip_address or
     * policy_accepted, is left out of the body. A non-null policy_accepted is sent as the text
     * true or false.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST
    fun signUpBySms(
        @Url host: String,
        @Field("phone_number") login: String,
        @Field("first_name") name: String,
        @Field("last_name") lastName: String,
        @Field("position") position: String?,
        @Field("subdivision") subdivision: String?,
        @Field("ip_address") ip: String?,
        @Field("user_agent") userAgent: String?,
        @Field("policy_accepted") policyAccepted: Boolean?
    ): Single<ConfirmLoginResponse>

    /**
     * Declares no CUSTOM_TOKEN_KEY header. If login is omitted it defaults to null, and a null
     * query value is dropped from the URL.
     */
    @GET
    fun getNetworkInfo(
        @Url url: String,
        @Query("login") login: String? = null
    ): Single<NetworkInfoResponse>

    /**
     * Posts login and password as form fields to the caller's URL, declaring
     * DO_NOT_CHANGE_BASE_HEADER rather than CUSTOM_TOKEN_KEY.
     */
    @Headers("DO_NOT_CHANGE_BASE_HEADER:DUMB_VALUE")
    @FormUrlEncoded
    @POST
    fun getHomeCode(
        @Url url: String,
        @Field("login") login: String,
        @Field("password") password: String
    ): Single<HomeCodeResponse>

    @GET("api/v2/sms/logout")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun logout(): Single<BaseResponse>

    /**
     * Sends the login argument as the email query parameter of a GET, and declares no header.
     */
    @GET
    fun restorePassword(
        @Url url: String,
        @Query("email") login: String
    ): Single<BaseResponse>

    /**
     * The phoneNumber argument is sent as the login field, next to client_secret and password.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST("api/v3/login/Sign_In")
    fun loginBySnilsPassword(
        @Field("client_secret") clientSecret: String,
        @Field("login") phoneNumber: String,
        @Field("password") password: String
    ): Single<AuthTokenResponse>

    /**
     * This getToken overload posts to the fixed oauth token path, and its refreshToken argument is
     * sent as client_secret.
     */
    @FormUrlEncoded
    @POST("api/v2/oauth/token")
    fun getToken(
        @Field("grant_type") grantType: String,
        @Field("client_secret") refreshToken: String
    ): Single<AuthTokenResponse>

    /**
     * Has the same fields as the fixed-path overload but is posted to tokenUrl, with password sent
     * as client_secret. Kotlin picks the overload by the number of strings passed: two or three.
     */
    @FormUrlEncoded
    @POST
    fun getToken(
        @Url tokenUrl: String,
        @Field("grant_type") grantType: String,
        @Field("client_secret") password: String
    ): Single<AuthTokenResponse>

    /**
     * Posts the SMS confirmation id and code, together with client_secret, to tokenUrl and parses
     * the reply as a token.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST
    fun getTokenBySms(
        @Url tokenUrl: String,
        @Field("client_secret") clientSecret: String,
        @Field("sms_confirmation_id") confirmId: String,
        @Field("sms_confirmation_code") confirmCode: String
    ): Single<AuthTokenResponse>

    /**
     * Posts to the same oauth token path as getToken, adding code and uid, and declares no header.
     */
    @FormUrlEncoded
    @POST("api/v2/oauth/token")
    fun getTokenByHomeCode(
        @Field("code") code: String,
        @Field("uid") uid: String,
        @Field("grant_type") grantType: String,
        @Field("client_secret") clientSecret: String
    ): Single<AuthTokenResponse>

    /**
     * This call uses the field names confirmation_id and code, not the sms_confirmation_* names
     * used by getTokenBySms.
     */
    @FormUrlEncoded
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST
    fun confirmSnilsRegistration(
        @Url getTokenBySmsHost: String,
        @Field("confirmation_id") confirmId: String,
        @Field("code") confirmCode: String
    ): Single<ConfirmSnilsRegistrationResponse>

    @FormUrlEncoded
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v3/login/Begin_Reset_Password")
    fun beginResetPasswordWithSnils(
        @Field("login") login: String,
        @Field("phone_number") phone: String
    ): Single<ConfirmLoginResponse>

    /**
     * Like signUpBySms, but sends no name, position or subdivision. Null ip, user agent or policy
     * fields are omitted.
     */
    @FormUrlEncoded
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST
    fun signupExistingUser(
        @Url getTokenBySmsHost: String,
        @Field("phone_number") phoneNumber: String,
        @Field("ip_address") ip: String?,
        @Field("user_agent") userAgent: String?,
        @Field("policy_accepted") policyAccepted: Boolean?
    ): Single<ConfirmLoginResponse>

    /**
     * The password argument goes out as client_secret and equalPassword goes out as password.
     */
    @FormUrlEncoded
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST
    fun completeSnilsRegistration(
        @Url tokenBySmsUrl: String,
        @Field("login") login: String,
        @Field("client_secret") password: String,
        @Field("password") equalPassword: String,
        @Field("hash") hash: String
    ): Single<AuthTokenResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v3/users/accept_usage_rules")
    fun acceptUsageRules(): Single<BaseResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST("api/v3/login/Begin_Registration")
    fun beginSnilsRegistration(@Field("phone_number") phone: String): Single<SnilsConfirmLoginResponse>

    /**
     * A fixed-path GET with no header. By contrast, getUsageRules posts to a caller-supplied URL;
     * both parse into UsageRulesResponse.
     */
    @GET("api/v3/users/get_usage_rules")
    fun getUpdatedUsageRules(): Single<UsageRulesResponse>

    @POST
    fun getUsageRules(@Url getTokenBySmsHost: String): Single<UsageRulesResponse>

    /**
     * Uses confirm_id and confirm_code, not the sms_confirmation_* names of completeConfirmPhone.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST("api/v3/users/end_change_phone_mobile")
    fun endChangeOfPhone(
        @Field("phone_mobile") newPhone: String,
        @Field("confirm_id") confirmId: String,
        @Field("confirm_code") confirmCode: String
    ): Single<EndChangeOfPhoneResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST("api/v2/sms/complete_confirm_phone_number")
    fun completeConfirmPhone(
        @Field("sms_confirmation_id") confirmId: String,
        @Field("sms_confirmation_code") code: String
    ): Single<BaseResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST("api/v2/sms/chose_company")
    fun getCompanies(
        @Field("phone_number") phone: String
    ): Single<CompaniesLoginResponse>

    /**
     * This overload targets the caller's host, while the next one posts to the fixed api/v2/sms
     * path. A null company_host, ip_address or user_agent is dropped.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST
    fun startLoginBySMS(
        @Url host: String,
        @Field("phone_number") phoneNumber: String,
        @Field("company_host") alias: String?,
        @Field("ip_address") ip: String?,
        @Field("user_agent") userAgent: String?
    ): Single<ConfirmLoginResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST("api/v2/sms/start_login_by_sms")
    fun startLoginBySMS(
        @Field("phone_number") login: String,
        @Field("company_host") alias: String?,
        @Field("ip_address") ip: String?,
        @Field("user_agent") userAgent: String?
    ): Single<ConfirmLoginResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST("api/v3/users/start_change_phone_mobile")
    fun startChangeOfPhone(@Field("phone_mobile") newPhone: String): Single<StartConfirmPhoneResponse>

    /**
     * Here the IP is sent as user_ip_address, whereas signUpBySms and startLoginBySMS name it
     * ip_address.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST("api/v2/sms/start_confirm_phone_number")
    fun startConfirmPhone(
        @Field("phone_number") newPhone: String,
        @Field("user_ip_address") ip: String?,
        @Field("user_agent") userAgent: String?
    ): Single<StartConfirmPhoneResponse>

    /**
     * Declares no header and posts only phone_number to the caller's URL.
     */
    @FormUrlEncoded
    @POST
    fun acceptRegistrationUsageRules(
        @Url getTokenBySmsHost: String,
        @Field("phone_number") login: String
    ): Single<ConfirmLoginResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @FormUrlEncoded
    @POST
    fun tokenByConfirmedEmail(
        @Url getTokenHost: String,
        @Field("email") login: String,
        @Field("client_secret") clientSecret: String,
        @Field("code") code: String,
        @Field("confirmation_hash") hash: String
    ): Single<AuthTokenResponse>

}
