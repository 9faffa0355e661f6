package ru.brivavia.base.decorator

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts a [lineHeight] px line of [color] under every item, inset by [padding]'s left and right;
 * [padding]'s top and bottom add space above each item and between it and its line.
 */
class LineDividerDecorator(color: Int, private val lineHeight: Float, private val padding: Rect) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, padding.top, 0, padding.bottom + Math.ceil(lineHeight.toDouble()).toInt())
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val top = child.bottom + child.translationY + padding.bottom
            c.drawRect(
                (parent.paddingLeft + padding.left).toFloat(), top,
                (parent.width - parent.paddingRight - padding.right).toFloat(), top + lineHeight, paint
            )
        }
    }
}
