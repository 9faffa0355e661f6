/*
 * Adapts the library's list-and-position callbacks to per-item ones. The final overrides fetch the
 * item at the position and pass it on, so subclasses implement only the item-based isForViewType,
 * onCreateViewHolder and the typed onBindViewHolder.
 */
package ru.brivavia.base.pagination.chat;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

/**
 * A delegate for the items of type I in a list of T, bound as (holder, item, payloads).
 */
public abstract class AbstractAdapterDelegate<I extends T, T, VH extends RecyclerView.ViewHolder>
        extends AdapterDelegate<List<T>> {

    @Override
    protected final boolean isForViewType(@NonNull List<T> items, int position) {
        return isForViewType(items.get(position), items, position);
    }

    @NonNull
    @Override
    protected abstract VH onCreateViewHolder(@NonNull ViewGroup parent);

    @SuppressWarnings("unchecked")
    @Override
    protected final void onBindViewHolder(@NonNull List<T> items, int position,
                                          @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The casts are unchecked. They hold because a delegate is asked to bind only holders it
        // created, for items its isForViewType accepted.
        onBindViewHolder((VH) holder, (I) items.get(position), payloads);
    }

    protected abstract boolean isForViewType(T item, List<T> items, int position);

    protected abstract void onBindViewHolder(VH holder, I item, List<Object> payloads);
}
