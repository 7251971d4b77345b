/*
 * Base AppCompat activity that fixes a creation order for subclasses and drops rapid repeat
 * clicks. onCreate applies an optional enter transition and stores the activity as context. It
 * then either finishes at once, when shouldFinish returns true, or runs initParams, initView,
 * initListener, initData and initAfter in that order. onClick drops clicks that ClickUtils reports
 * as a fast double click on the same view id, and passes the rest to onViewClick.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldelia.lib.ui.util.ClickUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String className = this.getClass().getName();
    protected Context context;

    /**
     * Returns the two animation resource ids given to overridePendingTransition; {-1,-1} means
     * leave the default transition.
     */
    protected int[] getEnterAnim(){
        return new int[]{-1,-1};
    }

    protected int[] getExitAnim(){
        return new int[]{-1,-1};
    }

    @Override
    public void finish() {
        super.finish();
        int[] anims = getExitAnim();
        // Both ids must be -1 to skip the override; the transition is applied only after
        // super.finish() has run.
        if (anims[0] == -1 && anims[1] == -1) {
        } else {
            overridePendingTransition(anims[0], anims[1]);
        }
    }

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
    protected void onCreate(Bundle savedInstanceState) {
        int[] anims = getEnterAnim();
        // If either id differs from -1 the override runs with both values, including a -1 half.
        if (anims[0] != -1 || anims[1] != -1) {
            overridePendingTransition(anims[0],anims[1]);
        }
        super.onCreate(savedInstanceState);
        context = this;
        // When shouldFinish is true, none of the init hooks run, so subclasses must not assume
        // views exist.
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

    protected void initListener() {
    }

    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    protected void initView() {
    }

    protected void initParams(@Nullable Bundle savedInstanceState) {

    }

    protected boolean shouldFinish() {
        return false;
    }

}
