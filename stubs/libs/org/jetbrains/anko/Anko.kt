// Stand-in for the unserved library Anko: the view and context helpers the app imports from
// org.jetbrains.anko, done with the plain platform calls.
@file:Suppress("DEPRECATION")

package org.jetbrains.anko

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)

fun CompoundButton.onCheckedChange(l: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) =
    setOnCheckedChangeListener(l)

fun TextView.textChangedListener(init: __TextWatcher.() -> Unit) = addTextChangedListener(__TextWatcher().apply(init))

/** Runs the blocks given to [onTextChanged] and [afterTextChanged]. */
class __TextWatcher : TextWatcher {
    private var onChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var afterChanged: ((Editable?) -> Unit)? = null

    fun onTextChanged(l: (CharSequence?, Int, Int, Int) -> Unit) {
        onChanged = l
    }

    fun afterTextChanged(l: (Editable?) -> Unit) {
        afterChanged = l
    }

    // Unlike Anko's __TextWatcher, this one takes no beforeTextChanged block, so that callback
    // always does nothing here.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        afterChanged?.invoke(s)
    }
}

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) = setBackgroundDrawable(value)

var View.enabled: Boolean
    get() = isEnabled
    set(value) = setEnabled(value)

var ImageView.image: Drawable?
    get() = drawable
    @JvmName("setImageProperty") set(value) = setImageDrawable(value)

fun ImageView.setImage(drawable: Drawable?) = setImageDrawable(drawable)

/**
 * Unlike Anko, whose textColor has no getter and throws when read, reading it here gives the
 * current text color.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(@StringRes message: Int): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** Opens [url] in a browser; false when no app can open it. */
fun Context.browse(url: String, newTask: Boolean = false): Boolean = try {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}

val Context.defaultSharedPreferences: SharedPreferences
    get() = getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
