package ru.brivavia.base.pagination

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.brivavia.base.DelegationAdapter

/**
 * Calls [onLoadMore] with the number of items in the list once it is scrolled to within a few rows
 * of its end, and not again until more items have arrived or [resetState] is called. The call is
 * posted, so it may change the adapter. The progress row goes away when items are added after it.
 */
class InfiniteScrollListener(
    private val recyclerView: RecyclerView,
    private val adapter: DelegationAdapter,
    private val onLoadMore: (Int) -> Unit
) : RecyclerView.OnScrollListener() {

    private var loading = false
    private var requestedAt = 0

    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (adapter.items.lastOrNull() !== LoadMoreDelegate.Item) hideProgressIndicator()
            }
        })
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val total = adapter.items.count { it !== LoadMoreDelegate.Item }
        if (loading && total > requestedAt) loading = false
        if (loading || total == 0 || layoutManager.findLastVisibleItemPosition() < total - VISIBLE_THRESHOLD) return
        loading = true
        requestedAt = total
        this.recyclerView.post { onLoadMore(total) }
    }

    fun resetState() {
        loading = false
        requestedAt = 0
    }

    /**
     * Puts the progress row at the end of the list, if the adapter has a [LoadMoreDelegate] and
     * the row is not there yet.
     */
    fun showProgressIndicator() {
        if (adapter.items.lastOrNull() === LoadMoreDelegate.Item) return
        val hasDelegate = runCatching { adapter.delegatesManager.getItemViewType(listOf(LoadMoreDelegate.Item), 0) }.isSuccess
        if (hasDelegate) adapter.add(LoadMoreDelegate.Item)
    }

    fun hideProgressIndicator() {
        val index = adapter.items.indexOf(LoadMoreDelegate.Item)
        if (index >= 0) adapter.remove(index)
    }

    private companion object {
        const val VISIBLE_THRESHOLD = 3
    }
}
