/*
 * Draws a filled shape with centred text into whatever bounds it is given; width and height are
 * only reported as its intrinsic size. The shape paint carries the colour and the text paint stays
 * white. Alpha and the colour filter go to both paints, so shape and text fade or tint together.
 */
package ru.brivavia.chat.people

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A width x height placeholder: text (a user's initials) in white, centred on a disc of color
 * (isRound) or on a filled rectangle.
 */
class TextDrawable(
    private val width: Int,
    private val height: Int,
    color: Int,
    private val text: String?,
    private val isRound: Boolean
) : Drawable() {

    private val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        val r = bounds
        if (isRound) {
            // The radius is half the shorter side, so bounds of 100 x 60 give radius 30 and the
            // disc stays inside them; the other branch fills the bounds whole.
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), minOf(r.width(), r.height()) / 2f, shapePaint)
        } else {
            canvas.drawRect(r, shapePaint)
        }
        if (!text.isNullOrEmpty()) {
            // The text size follows the shorter side on each draw: 100 x 60 gives 24 px. ascent is
            // negative, so subtracting half of descent plus ascent lowers the baseline until the
            // glyphs sit on the vertical centre.
            textPaint.textSize = minOf(r.width(), r.height()) / 2.5f
            val y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(text, r.exactCenterX(), y, textPaint)
        }
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun setAlpha(alpha: Int) {
        shapePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shapePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
