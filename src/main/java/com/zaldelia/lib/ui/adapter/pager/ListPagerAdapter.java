/*
 * Pager adapter whose pages and page count come straight from a list of PageItems supplied at
 * construction.
 */
package com.zaldelia.lib.ui.adapter.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class ListPagerAdapter<T extends Fragment> extends BaseFragmentPagerAdapter {
    private List<PageItem<T>> pageItems;

    public ListPagerAdapter(FragmentManager fm, List<PageItem<T>> pageItems) {
        super(fm);
        this.pageItems = pageItems;
    }

    @Override
    public int do__7() {
        return pageItems.size();
    }

    @Override
    public PageItem<T> getPageItem(int position) {
        // An out-of-range position makes List.get throw IndexOutOfBoundsException.
        return pageItems.get(position);
    }
}
