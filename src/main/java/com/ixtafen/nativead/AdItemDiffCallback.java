/*
 * Feeds DiffUtil two AdItem lists given through setLists. Items match on itemId and time, ignoring
 * fromList, and matched items always count as unchanged, so the diff yields only inserts, removals
 * and moves. Both lists start empty until setLists runs.
 */
package com.ixtafen.nativead;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;

class AdItemDiffCallback extends DiffUtil.Callback {
    private List<AdItem> oldItems = Collections.emptyList();
    private List<AdItem> newItems = Collections.emptyList();

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        AdItem oldItem = oldItems.get(oldItemPosition);
        AdItem newItem = newItems.get(newItemPosition);
        return oldItem.itemId == newItem.itemId && oldItem.time == newItem.time;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }

    void setLists(List<AdItem> oldItems, List<AdItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }
}
