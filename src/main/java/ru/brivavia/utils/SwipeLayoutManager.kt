/*
 * Keeps swipe-to-reveal rows in a recycled list consistent and lets only one row stay open at a
 * time. State is keyed by each item's hashCode in a SparseBooleanArray, so it survives view reuse.
 * The default listener records when a row is swiped open or starts closing, and bindSwipeLayout
 * reapplies that state whenever a view is bound. The most recently opened layout is held weakly,
 * so opening another row can close it without keeping the view alive.
 */
package ru.brivavia.utils

import android.util.SparseBooleanArray
import ru.rambler.libs.swipe_layout.SwipeLayout
import timber.log.Timber
import java.lang.ref.WeakReference

class SwipeLayoutManager(private val expandedItemOffset: Int) {
    private var currentSwipeLayout: WeakReference<SwipeLayout>? = null
    private var currentItemKey: Int? = null
    private val expandedItemsArray = SparseBooleanArray()

    private fun swipeListener(item: Any) = object : SwipeLayout.OnSwipeListener {
        override fun onRightStickyEdge(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
            Timber.d("onRightStickyEdge:: moveToRight = $moveToRight")
        }

        override fun onBeginSwipe(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
            // A negative offset means the row is already open, so starting a swipe from there
            // marks it closed.
            if ((swipeLayout?.offset ?: 0) < 0) {
                Timber.d("onBeginSwipe:: moveToRight")
                expandedItemsArray.put(item.hashCode(), false)
            }
        }

        override fun onLeftStickyEdge(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
            Timber.d("onLeftStickyEdge:: moveToRight = $moveToRight")
        }

        override fun onSwipeClampReached(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
            // Closes the previously opened row when a different layout reaches its clamp.
            if (currentSwipeLayout != null && currentSwipeLayout!!.get() != null && currentSwipeLayout!!.get() !== swipeLayout) {
                currentSwipeLayout!!.get()!!.reset()
            }
            val previousKey = currentItemKey
            // Items with equal hashCodes share one entry, so an item that reopens is not marked
            // closed here.
            if (previousKey != null && previousKey != item.hashCode()) {
                expandedItemsArray.put(previousKey, false)
            }
            currentSwipeLayout = WeakReference(swipeLayout)
            currentItemKey = item.hashCode()
            Timber.d("onSwipeClampReached onSwipeLeft:: moveToRight")
            // Only a leftward swipe to the clamp counts as opening the row.
            if (!moveToRight)
                expandedItemsArray.put(item.hashCode(), true)
        }
    }

    /**
     * Call on every bind. A custom listener replaces the default one, so that row's expanded state
     * is no longer recorded.
     */
    fun bindSwipeLayout(swipeLayout: SwipeLayout, item: Any, listener: SwipeLayout.OnSwipeListener? = null) {
        swipeLayout.setOnSwipeListener(listener ?: swipeListener(item))
        val isExpanded = expandedItemsArray[item.hashCode(), false]

        // A reused view left open by another item is closed. A view for an expanded item is
        // shifted open; for example, an expandedItemOffset of 120 gives offset -120.
        if (swipeLayout.offset < 0 && !isExpanded) {
            Timber.d("reset item ${item.hashCode()}")
            swipeLayout.reset()
        } else if (isExpanded) {
            Timber.d("expand item ${item.hashCode()}")
            swipeLayout.offset = -expandedItemOffset
        }

    }

    fun resetSwipe(item: Any, swipeLayout: SwipeLayout?) {
        // Clearing the stored state keeps the row closed on later binds as well.
        expandedItemsArray.put(item.hashCode(), false)
        swipeLayout?.reset()
    }
}
