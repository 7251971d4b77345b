/*
 * Fragment base that builds its view only once and loads data lazily on first visibility.
 * onCreateView calls createView on the first call only. It stores the context and root view, runs
 * initViews, initData and initListeners, then tryLoadData and initExtra. Later calls return the
 * cached rootView. setUserVisibleHint records visibility, retries the lazy load, and, once the
 * view exists, reports onVisible or onInvisible. lazyLoad runs once, as soon as both viewCreated
 * and userVisible are true, whichever becomes true last.
 */
package com.zaldelia.lib.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zaldelia.lib.ui.util.ClickUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public ViewGroup container;
    public Context context;
    public View rootView;
    protected Context mContext;
    protected View mRootView;
    /***
     * 表示当前fragment的视图是否创建完毕
     */
    private boolean viewCreated = false;
    /***
     * 用于记录当前fragment的可视状态
     */
    private boolean userVisible = false;
    /**
     * Set when lazyLoad runs and never reset, so lazyLoad runs at most once for each instance.
     */
    private boolean initialized = false;
    protected final String className = this.getClass().getName();

    /***
     * Creates the root view of this fragment.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        this.onViewClick(v);
    }

    protected void onViewClick(View view) {

    }

    public void onVisible() {

    }

    public void onInvisible() {

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewCreated is never cleared, so a later onCreateView returns the same rootView without
        // inflating again or rerunning the init hooks.
        if (!viewCreated){
            context = getContext();
            mContext = context;
            this.container = container;
            viewCreated = true;
            rootView = createView(inflater, container, savedInstanceState);
            mRootView = rootView;
            initViews();
            initData();
            initListeners();
            tryLoadData();
            initExtra();
        }
        return rootView;
    }

    public <T extends View> T findView(int res) {
        // rootView is null until onCreateView has run, so lookups made before then throw.
        return rootView.findViewById(res);
    }

    public View findViewById(int res) {
        return rootView.findViewById(res);
    }

    public void bindClick(View view) {
        view.setOnClickListener(this);
    }

    protected void bindClickById(int id) {
        bindClick(findView(id));
    }

    protected void bindClicks(int... ids) {
        for (int id : ids) {
            bindClickById(id);
        }
    }

    protected void onBindClick(int... ids) {
        bindClicks(ids);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // This may run before the view exists; tryLoadData then waits, and onCreateView calls it
        // again once the view is built.
        tryLoadData();
        if (viewCreated) {
            if (isVisibleToUser) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    private void tryLoadData() {
        if (!initialized && viewCreated && userVisible){
            initialized = true;
            lazyLoad();
        }
    }

    protected void lazyLoad() {
    }

    protected void initViews() {

    }

    protected void initListeners() {

    }

    protected void initExtra() {


    }

    protected void initData() {
    }

}
