/*
 * Pairs a page's fragment with the tag that the pager adapter assigns on first use.
 */
package com.zaldelia.lib.ui.adapter.pager;

public class PageItem<T> {
    /**
     * Null until BaseFragmentPagerAdapter builds and stores it, and kept after that.
     */
    private String tag;
    private T fragment;

    public PageItem(T fragment) {
        this.fragment = fragment;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public T getFragment() {
        return fragment;
    }
}
