/*
 * Keeps an old and a new list of ListItem, replaced together by setItems, and answers size and
 * per-position comparison queries over them. Until setItems is first called, both lists are empty.
 */
package com.ixtafen.nativead;

import java.util.Collections;
import java.util.List;

class AdDiffCallback extends androidx.recyclerview.widget.f.a_2 {
    private List<ListItem> oldItems = Collections.emptyList();
    private List<ListItem> newItems = Collections.emptyList();

    void setItems(List<ListItem> oldItems, List<ListItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int do_() {
        return oldItems.size();
    }

    @Override
    public int if_() {
        return newItems.size();
    }

    @Override
    public boolean do__2(int oldItemPosition, int newItemPosition) {
        ListItem oldItem = oldItems.get(oldItemPosition);
        ListItem newItem = newItems.get(newItemPosition);
        // Matches on id and time only and ignores isNative, so fromId(7) and fromTime(7, 7) count
        // as equal here.
        return oldItem.id == newItem.id && oldItem.time == newItem.time;
    }

    @Override
    public boolean if__2(int oldItemPosition, int newItemPosition) {
        return true;
    }
}
