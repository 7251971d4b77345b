/*
 * Pairs a page's fragment with the FragmentManager tag that FragmentSwitchAdapter assigns on first
 * instantiation and reuses afterwards.
 */
package com.zaldelia.lib.ui.pager;

public class PageItem<T> {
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
