package ru.brivavia.base

/**
 * Takes over the Back key of a [BaseActivity] once set with [BaseActivity.setOnBackPressedListener].
 */
interface OnBackPressedListener {
    fun onBackPressed()
}
