/*
 * Builds styled header text for posts. One method highlights a group title inside a formatted
 * string with the accent colour and a medium typeface. The other joins assigned users into '@Name'
 * entries and styles everything from the first '@' to the end. When a callback is given, it also
 * makes each name clickable through a UserClickCallback span, and it returns null for an empty
 * user list.
 */
package ru.brivavia.publications.delegates

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.View
import androidx.core.content.ContextCompat
import ru.cherkizovo.R
import ru.brivavia.domain.publications.Post.UserShortInfo

class PostTitleBindHelper {

    fun getIntoGroupTitle(context: Context, title: String): SpannableStringBuilder {
        val text = context.getString(R.string.publications_into_group, title)
        // The span covers the first occurrence of the title in the formatted text.
        val startPos = text.indexOf(title)
        return SpannableStringBuilder(text).apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent)), startPos, startPos + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(TypefaceSpan("sans-serif-medium"), startPos, startPos + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun getBadgeTitle(context: Context, assignedTo: List<UserShortInfo>, callback: ((UserShortInfo) -> Unit)? = null): SpannableStringBuilder? {
        if (assignedTo.isNotEmpty()) {

            var concatNames = ""
            // Every name except the last gets a trailing separator, so A, B, C becomes '@A, @B,
            // @C'.
            for (i in 0 until assignedTo.size - 1) {
                concatNames += "@${assignedTo[i].fullName}, "
            }
            val last = assignedTo.size - 1
            concatNames += "@${assignedTo[last].fullName}"
            val text = context.getString(R.string.publications_badge_title, concatNames)
            val startPos = text.indexOf("@")
            return SpannableStringBuilder(text).apply {
                setSpan(TypefaceSpan("sans-serif-medium"), startPos, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent)), startPos, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


                callback?.let { callback ->
                    assignedTo.forEach { user ->
                        user.fullName?.let { fullName ->
                            val itemStartPos = text.indexOf(fullName)
                            setSpan(UserClickCallback(callback, user).span, itemStartPos, itemStartPos + fullName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
        }

        return null
    }

    class UserClickCallback(callback: (UserShortInfo) -> Unit, user: UserShortInfo) {
        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {
                callback(user)
            }

            // Left empty so the default link colour and underline are not drawn over the accent
            // styling.
            override fun updateDrawState(ds: TextPaint) {}
        }
    }

}
