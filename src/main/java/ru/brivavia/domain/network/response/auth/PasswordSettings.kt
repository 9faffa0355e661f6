package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName

/**
min_password_length - минимальная допустимая длина пароля
is_exclude_repeats - исключать повторы
is_exclude_easy_combinations - исключать легкие комбинации
is_upper_case_letters_required - нужны заглавные буквы в пароле
is_lower_case_letters_required - нужны строчные буквы в пароле
is_numbers_required - нужны цифры в пароле
is_symbols_required - нужны символы в пароле
 */
data class PasswordSettings(
    @SerializedName("min_password_length") val minPasswordLength : Int,
    @SerializedName("is_exclude_repeats") val isExcludeRepeats: Boolean,
    @SerializedName("is_exclude_easy_combinations") val isExcludeEasyCombinations : Boolean,
    @SerializedName("is_upper_case_letters_required") val isUpperCaseLettersRequired : Boolean,
    @SerializedName("is_lower_case_letters_required") val isLowerCaseLettersRequired : Boolean,
    @SerializedName("is_numbers_required") val isNumbersRequired : Boolean,
    @SerializedName("is_symbols_required") val isSymbolsRequired: Boolean
)
