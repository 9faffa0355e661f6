// Stand-in for the unserved library Covert: swipe-to-act on RecyclerView rows through
// ItemTouchHelper, drawing the icon on the swipe colour behind the row; the row comes back after.
package nz.co.trademe.covert

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class Covert private constructor(
    private val config: Config,
    private val isActive: (RecyclerView.ViewHolder) -> Boolean,
    private val onSwipe: (RecyclerView.ViewHolder, Int) -> Unit
) {

    class Config(@DrawableRes val iconRes: Int, @ColorRes val iconDefaultColor: Int, @ColorRes val swipeColor: Int)

    class Builder internal constructor(private val config: Config) {
        private var isActive: (RecyclerView.ViewHolder) -> Boolean = { true }
        private var onSwipe: (RecyclerView.ViewHolder, Int) -> Unit = { _, _ -> }

        fun setIsActiveCallback(callback: (RecyclerView.ViewHolder) -> Boolean) = apply { isActive = callback }

        /** [callback] gets the swiped row and the ItemTouchHelper direction. */
        fun doOnSwipe(callback: (viewHolder: RecyclerView.ViewHolder, swipeDirection: Int) -> Unit) =
            apply { onSwipe = callback }

        fun attachTo(recyclerView: RecyclerView) = Covert(config, isActive, onSwipe).also {
            ItemTouchHelper(it.Callback(recyclerView)).attachToRecyclerView(recyclerView)
        }
    }

    /** Marks a swipeable row with a small triangle of the swipe colour in its top end corner. */
    fun drawCornerFlag(viewHolder: RecyclerView.ViewHolder) {
        val view = viewHolder.itemView
        if (!isActive(viewHolder)) {
            view.foreground = null
            return
        }
        val triangle = Path().apply { lineTo(1f, 0f); lineTo(1f, 1f); close() }
        val flag = ShapeDrawable(PathShape(triangle, 1f, 1f))
        flag.paint.color = ContextCompat.getColor(view.context, config.swipeColor)
        val size = (view.resources.displayMetrics.density * 12).toInt()
        view.foreground = LayerDrawable(arrayOf(flag)).apply {
            setLayerGravity(0, Gravity.TOP or Gravity.END)
            setLayerSize(0, size, size)
        }
    }

    private inner class Callback(private val recyclerView: RecyclerView) :
        ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        private val paint = Paint()

        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            if (isActive(viewHolder)) super.getSwipeDirs(recyclerView, viewHolder) else 0

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // The row is rebound into place first; the action may then remove it.
            recyclerView.adapter?.notifyItemChanged(viewHolder.absoluteAdapterPosition)
            onSwipe(viewHolder, direction)
        }

        override fun onChildDraw(
            c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            val view = viewHolder.itemView
            if (dX != 0f) {
                val context = view.context
                val left = if (dX > 0) view.left else view.right + dX.toInt()
                val right = if (dX > 0) view.left + dX.toInt() else view.right
                paint.color = ContextCompat.getColor(context, config.swipeColor)
                c.save()
                c.clipRect(left, view.top, right, view.bottom)
                c.drawRect(left.toFloat(), view.top.toFloat(), right.toFloat(), view.bottom.toFloat(), paint)
                ContextCompat.getDrawable(context, config.iconRes)?.mutate()?.let { icon ->
                    icon.setTint(ContextCompat.getColor(context, config.iconDefaultColor))
                    val margin = (context.resources.displayMetrics.density * 16).toInt()
                    val x = if (dX > 0) view.left + margin else view.right - margin - icon.intrinsicWidth
                    val y = (view.top + view.bottom - icon.intrinsicHeight) / 2
                    icon.setBounds(x, y, x + icon.intrinsicWidth, y + icon.intrinsicHeight)
                    icon.draw(c)
                }
                c.restore()
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    companion object {
        @JvmStatic
        fun with(config: Config) = Builder(config)
    }
}
