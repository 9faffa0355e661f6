package ru.brivavia.domain.users

import java.util.Date

/**
 * A null end means the period lasts until now.
 */
class Period(val start: Date, val end: Date?)
