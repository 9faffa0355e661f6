package ru.brivavia.utils.helpers

object UserNameHelper {
    /**
     * The first letters of the first two words, upper-cased: "Ivan Petrov" gives "IP".
     */
    fun getInitials(name: String?): String =
        name.orEmpty().split(' ').filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1) }.uppercase()
}
