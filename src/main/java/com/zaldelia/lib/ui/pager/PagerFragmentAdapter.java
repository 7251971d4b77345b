/*
 * Feeds FragmentSwitchAdapter from a caller-supplied list: the page count and each position's
 * PageItem are read straight from that list, which is kept by reference.
 */
package com.zaldelia.lib.ui.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class PagerFragmentAdapter <T extends Fragment>extends FragmentSwitchAdapter{
    private List<PageItem<T>> items;

    public PagerFragmentAdapter(FragmentManager fm, List<PageItem<T>> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public PageItem<T> getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
