/*
 * PagerAdapter that keeps each page's fragment in a FragmentManager and detaches it, rather than
 * removing it, when the page leaves. instantiateItem and destroyItem add to one shared pending
 * transaction, which finishUpdate commits synchronously. Each page's fragment is found by a tag
 * stored in its PageItem, built from the container id and position on first use, so a detached
 * fragment is attached again instead of added twice. setPrimaryItem moves menu visibility and the
 * user-visible hint to the current page. saveState returns null and restoreState does nothing.
 */
package com.zaldelia.lib.ui.pager;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentSwitchAdapter<T extends Fragment> extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;

    public abstract PageItem<T> getItem(int position);

    /**
     * The constructor is package-private, so subclasses must be declared in this package.
     */
    FragmentSwitchAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private static String makeFragmentName(int viewId, long id) {
        // For example, container id 7 and item id 3 give the tag android:switcher:7:3.
        return "android:switcher:" + viewId + ":" + id;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The transaction is begun lazily and shared by every add, attach and detach until
        // finishUpdate commits it.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            try {
                // Commits synchronously even after the host has saved its state; the field is
                // cleared on failure too, so the next update begins a fresh transaction.
                currentTransaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                currentTransaction = null;
                throw e;
            }
            currentTransaction = null;
        }
    }

    @SuppressLint("CommitTransaction")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);
        PageItem<T> pageItem = getItem(position);

        // Do we already have this fragment?
        String name = pageItem.getTag();
        // TextUtils.isEmpty covers null, so a tag is generated only the first time and then kept
        // in the PageItem.
        if (TextUtils.isEmpty(name)) {
            name = makeFragmentName(container.getId(), itemId);
            pageItem.setTag(name);
        }
        // A fragment already registered under the tag is attached again; otherwise the PageItem's
        // fragment is added under that tag.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = pageItem.getFragment();
            currentTransaction.add(container.getId(), fragment,
                    name);
        }
        // Every page except the current primary starts hidden; for fragments extending
        // BaseFragment, the later true hint from setPrimaryItem is what triggers their lazy load.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches when the pager's child view is the fragment's own view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Hints change only when the primary fragment changes, so repeated calls for the same page
        // do nothing.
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
    public void startUpdate(@NonNull ViewGroup container) {
        // A view id is needed because generated tags and added fragments both use the container
        // id.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }


    @Override
    public Parcelable saveState() {
        return null;
    }

    private long getItemId(int position) {
        // The item id equals the position, so a generated tag depends only on the container id and
        // the position.
        return position;
    }

}
