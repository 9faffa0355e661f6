package ru.brivavia.base

/**
 * The adapter of most lists: rows of any type drawn by delegates, changed with these calls, each
 * of which notifies the RecyclerView.
 */
open class DelegationAdapter : ru.brivavia.base.pagination.chat.DelegationAdapter<Any>() {

    val isEmpty: Boolean get() = items.isEmpty()

    fun getItem(position: Int): Any = items[position]

    fun add(item: Any, position: Int = items.size) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun replace(item: Any, position: Int) {
        items[position] = item
        notifyItemChanged(position)
    }

    fun remove(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun replaceAll(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
