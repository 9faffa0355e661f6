// Stand-in for the unserved library Rambler SwipeLayout: a row whose first child slides sideways
// to show the children placed after it, in a row to its right.
package ru.rambler.libs.swipe_layout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * [offset] is where the first child's left edge sits: 0 when closed, down to minus the width of
 * the other children when fully open. A released drag sticks to the nearer of the two.
 */
class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    interface OnSwipeListener {
        fun onBeginSwipe(swipeLayout: SwipeLayout?, moveToRight: Boolean)

        /** The row was dragged fully open. */
        fun onSwipeClampReached(swipeLayout: SwipeLayout?, moveToRight: Boolean)

        /** A released drag goes on to stick open, with the first child pulled to the left. */
        fun onLeftStickyEdge(swipeLayout: SwipeLayout?, moveToRight: Boolean)

        /** A released drag goes on to stick closed. */
        fun onRightStickyEdge(swipeLayout: SwipeLayout?, moveToRight: Boolean)
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: OnSwipeListener? = null
    private var animator: ValueAnimator? = null
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    private var current = 0
    var offset: Int
        get() = current
        set(value) {
            animator?.cancel()
            current = value
            placeChildren()
        }

    private val openOffset: Int
        get() = -(1 until childCount).sumOf { getChildAt(it).measuredWidth }

    fun setOnSwipeListener(listener: OnSwipeListener?) {
        this.listener = listener
    }

    fun reset() {
        offset = 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidth = if (i == 0) MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            else getChildMeasureSpec(widthMeasureSpec, 0, child.layoutParams.width)
            child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, 0, child.layoutParams.height))
            height = maxOf(height, child.measuredHeight)
        }
        height = resolveSize(height, heightMeasureSpec)
        // Every child takes the row's height.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.measuredHeight != height) child.measure(
                MeasureSpec.makeMeasureSpec(child.measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = placeChildren()

    private fun placeChildren() {
        var x = current.coerceIn(openOffset, 0)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(x, 0, x + child.measuredWidth, child.measuredHeight)
            x += child.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        track(ev)
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        track(event)
        // Clicks on the row itself still work while it is not dragged.
        if (!dragging) super.onTouchEvent(event)
        return true
    }

    private fun track(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(ev.x - downX) > touchSlop) {
                    dragging = true
                    isPressed = false
                    cancelLongPress()
                    parent?.requestDisallowInterceptTouchEvent(true)
                    lastX = ev.x
                    listener?.onBeginSwipe(this, ev.x > downX)
                }
                if (dragging) {
                    moveTo(current.coerceIn(openOffset, 0) + (ev.x - lastX).roundToInt())
                    lastX = ev.x
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                settle(ev.x > downX)
                dragging = false
            }
        }
    }

    private fun moveTo(value: Int) {
        val open = openOffset
        val wasOpen = current <= open
        current = value.coerceIn(open, 0)
        placeChildren()
        if (!wasOpen && current == open && open < 0) listener?.onSwipeClampReached(this, false)
    }

    private fun settle(moveToRight: Boolean) {
        val open = openOffset
        val target = if (current < open / 2) open else 0
        if (target < 0) listener?.onLeftStickyEdge(this, moveToRight)
        else listener?.onRightStickyEdge(this, moveToRight)
        animator = ValueAnimator.ofInt(current, target).apply {
            addUpdateListener { moveTo(it.animatedValue as Int) }
            start()
        }
    }
}
