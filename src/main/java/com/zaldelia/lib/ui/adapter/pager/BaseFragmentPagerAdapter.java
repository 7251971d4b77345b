/*
 * Fragment-backed pager adapter that stages fragment work for one update pass in a single shared
 * transaction. The transaction is opened lazily by do__2 or do__3 and ended by if__2. Each page's
 * fragment is found by a tag that is built from the container id and position and cached on its
 * PageItem. The fragment is passed to for_ when the FragmentManager already holds it, and to do__4
 * otherwise. if_ tracks the primary fragment and gives only that one menu visibility and a true
 * user-visible hint.
 */
package com.zaldelia.lib.ui.adapter.pager;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class BaseFragmentPagerAdapter<T extends Fragment> extends PagerAdapter {
    /**
     * Supplies both the transactions and the tag lookups.
     */
    private final FragmentManager fragmentManager;
    /**
     * Shared by every do__2 and do__3 call until if__2 clears it, so one pass builds a single
     * transaction.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * The fragment most recently made primary by if_, or null before the first call.
     */
    private Fragment currentPrimaryItem = null;

    BaseFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * For example, container id 7 and item id 2 give "android:switcher:7:2".
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void do_(ViewGroup container) {
        // Fragments are bound to the container id, so a container with no id is rejected up front.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object do__2(ViewGroup container, int position) {

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.do__3();
        }

        final long itemId = toItemId(position);

        // Do we already have this fragment?
        PageItem<T> pageItem = getPageItem(position);
        String tag = pageItem.getTag();
        // The tag is built only once per PageItem and then reused, so the same page keeps finding
        // the same fragment on later calls.
        if (TextUtils.isEmpty(tag)) {
            tag = makeFragmentTag(container.getId(), itemId);
            pageItem.setTag(tag);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A fragment the manager already holds under the tag is reused instead of the PageItem's
        // instance.
        if (fragment != null) {
            currentTransaction.for_(fragment);
        } else {
            fragment = pageItem.getFragment();
            currentTransaction.do__4(container.getId(), fragment,
                    tag);
        }
        // Pages other than the current primary start hidden from the menu and hinted invisible,
        // until if_ promotes one.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    public abstract PageItem<T> getPageItem(int position);

    /**
     * Position doubles as the item id, so tags depend only on page position.
     */
    private long toItemId(int position) {
        return position;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void do__3(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.do__3();
        }
        currentTransaction.if__2((Fragment) object);
    }

    @Override
    public void if_(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only a change of primary flips flags, demoting the old fragment before promoting the new
        // one.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void if__2(ViewGroup container) {
        if (currentTransaction != null) {
            // Exceptions from new_ propagate to the caller. The transaction is cleared either
            // way, so the next call starts a fresh one.
            try {
                currentTransaction.new_();
            } finally {
                currentTransaction = null;
            }
        }
    }

    @Override
    public boolean do__12(View view, Object object) {
        // Matches a page view to its object by comparing it with the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable if__5() {
        return null;
    }

    @Override
    public void do__10(Parcelable state, ClassLoader loader) {
    }
}
