/*
 * Base fragment that builds its view once, runs setup hooks in a fixed order, loads lazily one
 * time and reports visibility changes. onCreateView inflates through the subclass, then calls
 * initViews, initListeners, initData, a lazy-load attempt and onViewsReady. setUserVisibleHint
 * records visibility and may trigger the lazy load. Clicks bound through the helpers pass
 * ClickUtils.isFastClick before onViewClicked.
 */
package com.zaldelia.lib.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldelia.utils.ClickUtils;

@SuppressWarnings("WeakerAccess")
public abstract class BaseV4Fragment extends Fragment implements View.OnClickListener {

  public View mView;
  public Context context;
  public ViewGroup container;
  private boolean viewCreated = false;
  private boolean userVisible = false;
  private boolean lazyLoaded = false;

  protected final String className = getClass().getName();

  protected abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Later calls skip setup and return the cached mView, keeping the first context and container.
    if (!viewCreated) {
      context = getContext();
      this.container = container;

      viewCreated = true;
      mView = inflateView(inflater, container, savedInstanceState);
      initViews();
      initListeners();
      initData();
      // Loads here only if a visible hint arrived before the view existed; otherwise
      // setUserVisibleHint(true) triggers it later.
      tryLazyLoad();
      onViewsReady();
    }
    return mView;
  }

  // Runs onLazyLoad once, when the view exists and the fragment is visible.
  private void tryLazyLoad() {
    if (!lazyLoaded && viewCreated && userVisible) {
      lazyLoaded = true;
      onLazyLoad();
    }
  }

  protected void initViews() {
  }

  protected void initListeners() {
  }

  protected void initData() {
  }

  protected void onViewsReady() {
  }

  protected void onLazyLoad() {
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    userVisible = isVisibleToUser;
    tryLazyLoad();

    // Hints that arrive before the view exists update userVisible but fire neither visibility
    // callback.
    if (viewCreated) {
      if (isVisibleToUser) {
        onUserVisible();
      } else {
        onUserInvisible();
      }
    }
  }

  public void onUserVisible() {
  }

  public void onUserInvisible() {
  }

  /**
   * Works only after onCreateView has set mView.
   */
  public View findView(int id) {
    return mView.findViewById(id);
  }

  protected void bindClickById(int id) {
    bindClickListener(findView(id));
  }

  protected void bindClickIds(int... ids) {
    for (int id : ids) {
      bindClickById(id);
    }
  }

  public void bindClickListener(View view) {
    view.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Repeat clicks are judged per view id, so a quick repeat on the same view is dropped.
    if (ClickUtils.isFastClick(v.getId())) {
      return;
    }
    onViewClicked(v);
  }

  protected void onViewClicked(View view) {
  }
}
