package ru.brivavia.utils.helpers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item the offsets of [outRect] and fills [height] px of [color] below each item but
 * the last, in the gap those offsets leave.
 */
class ItemDividerDecorator(color: Int, private val height: Int, private val outRect: Rect) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(this.outRect)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == last) continue
            val top = child.bottom + child.translationY
            c.drawRect(0f, top, parent.width.toFloat(), top + height, paint)
        }
    }
}
