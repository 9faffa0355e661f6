/*
 * Gson shape of a full profile: the names and job fields, then nested Info, Contacts, Counters and
 * Badges groups that mirror the JSON objects. Properties without an annotation use their own names
 * as JSON keys.
 */
package ru.brivavia.domain.users

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The full profile, read as the server sends it.
 */
class BigUser(
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    val subdivision: String?,
    val position: String?,
    val region: String?,
    val info: Info,
    val contacts: Contacts,
    val counters: Counters,
    val badges: Badges
) {

    /**
     * birthDate is parsed with whatever date format the Gson instance is set to use;
     * isHiddenYearBirthDate is nullable and may be missing.
     */
    class Info(
        @SerializedName("about_me")
        val aboutMe: String?,
        val hobby: String?,
        val languages: String?,
        @SerializedName("birth_date")
        val birthDate: Date?,
        @SerializedName("is_hidden_year_birth_date")
        val isHiddenYearBirthDate: Boolean?,
        val educations: List<University>,
        @SerializedName("work_experiences")
        val workExperiences: List<Work>
    )

    /**
     * The phone fields are nullable, but isPhoneHidden is a plain Boolean.
     */
    class Contacts(
        val phone: String?,
        @SerializedName("work_phone")
        val workPhone: String?,
        val email: String?,
        val accounts: List<Account>,
        @SerializedName("is_phone_hidden")
        val isPhoneHidden: Boolean
    )

    class Counters(val followers: Int, val groups: Int)

    /**
     * Only the received badges are carried here, typed as User.Badge.
     */
    class Badges(val received: List<User.Badge>)
}
