package ru.brivavia.domain.settings.push

/**
 * The device-wide switches for pushes; callers destructure them in this order.
 */
data class AllSettings(
    val isPushEnabled: Boolean,
    val isVibrationEnabled: Boolean,
    val isSoundEnabled: Boolean,
    val isLEDEnabled: Boolean
)
