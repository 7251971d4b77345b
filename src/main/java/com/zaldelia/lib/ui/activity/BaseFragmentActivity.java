/*
 * FragmentActivity counterpart of the base activity, with the same creation order and
 * fast-double-click filter, plus helpers that route view clicks to this activity. onCreate applies
 * the pair from getExitAnim before super.onCreate. finish applies the pair from getEnterAnim after
 * super.finish. When shouldFinish returns true, onCreate finishes at once. Otherwise it runs
 * initParams, initView, initListener, initData and initAfter in that order.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zaldelia.lib.ui.util.ClickUtils;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected final String className = this.getClass().getName();
    protected Context context;

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        this.onViewClick(v);
    }

    protected void onViewClick(View view) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The pair comes from getExitAnim here; either value other than -1 triggers the override.
        int[] anims = getExitAnim();
        if (anims[0] != -1 || anims[1] != -1) {
            overridePendingTransition(anims[0],anims[1]);
        }
        super.onCreate(savedInstanceState);
        context = this;
        if (shouldFinish()) {
            finish();
        } else {
            initParams(savedInstanceState);
            initView();
            initListener();
            initData(savedInstanceState);
            initAfter();
        }
    }

    protected void initAfter() {
    }

    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    protected void initListener() {
    }

    protected void initView() {
    }

    protected void initParams(@Nullable Bundle savedInstanceState) {
    }

    protected void bindClick(View view) {
        view.setOnClickListener(this);
    }

    protected void bindClickById(int id) {
        // findViewById returns null for an id absent from the current layout, and bindClick would
        // then throw a NullPointerException; initListener runs after initView, so ids bound there
        // can already be found.
        View view = findViewById(id);
        bindClick(view);
    }

    /**
     * Each id is bound in turn; an unknown id stops the loop with an exception before later ids
     * are bound.
     */
    protected void bindClicks(int... ids) {
        for (int id : ids) {
            bindClickById(id);
        }
    }

    protected boolean shouldFinish(){
        return false;
    }

    protected int[] getEnterAnim(){
        return new int[]{-1,-1};
    }

    protected int[] getExitAnim(){
        return new int[]{-1,-1};
    }

    @Override
    public void finish() {
        super.finish();
        // finish uses the getEnterAnim pair, skipping the override only when both values are -1.
        int[] anims = getEnterAnim();
        if (anims[0] == -1 && anims[1] == -1) {
        } else {
            overridePendingTransition(anims[0], anims[1]);
        }
    }
}
