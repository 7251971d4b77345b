package com.zaldelia.lib.ixtafen.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldelia.lib.ui.util.ClickUtils;

/**
 * Base of the app's activities. onCreate sets the layout from getLayoutId(), then runs the hooks in
 * this order: view hooks, listener hooks, content hooks with the saved state, fragments, then the
 * splash and music hooks. Every hook is a no-op here.
 * Views bound with the click binders report to onClick, which passes on to onItemClick and then
 * onViewChanged; a click within 150 ms of the last accepted one, on any view, is dropped.
 */
public abstract class EWDefaultActivity extends AppCompatActivity {

    protected Context mContext;

    private final View.OnClickListener clickListener = v -> {
        if (ClickUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        onClick(v);
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        findViews();
        initViews();
        initUi();
        setupViews();
        setupCloseButton();
        initStatusBar();
        initListener();
        initListeners();
        initData(savedInstanceState);
        loadContent(savedInstanceState);
        onCreateContent(savedInstanceState);
        onCreate2(savedInstanceState);
        initFragments();
        loadSplashAnimation();
        playBackgroundMusic();
    }

    /**
     * The pair from getTransitionAnimIds, if any, is applied after super.finish(), when
     * overridePendingTransition takes effect.
     */
    @Override
    public void finish() {
        super.finish();
        int[] anims = getTransitionAnimIds();
        if (anims != null && anims.length == 2) {
            overridePendingTransition(anims[0], anims[1]);
        }
    }

    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return 0;
    }

    protected int[] getTransitionAnimIds() {
        return null;
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void initUi() {
    }

    protected void setupViews() {
    }

    protected void setupCloseButton() {
    }

    protected void initStatusBar() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    protected void loadContent(@Nullable Bundle savedInstanceState) {
    }

    protected void onCreateContent(@Nullable Bundle savedInstanceState) {
    }

    protected void onCreate2(@Nullable Bundle savedInstanceState) {
    }

    protected void initFragments() {
    }

    protected void loadSplashAnimation() {
    }

    protected void playBackgroundMusic() {
    }

    protected void onClick(View v) {
        onItemClick(v);
    }

    protected void onItemClick(View v) {
        onViewChanged(v);
    }

    protected void onViewChanged(View v) {
    }

    protected void setOnClickIds(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(clickListener);
        }
    }

    protected void bindClickListeners(int... ids) {
        setOnClickIds(ids);
    }

    protected void setClickListeners(int... ids) {
        setOnClickIds(ids);
    }

    protected void addClickListeners(int... ids) {
        setOnClickIds(ids);
    }

    protected void setClickListener(int id) {
        setOnClickIds(id);
    }

    protected void bindRotaAnim(int id) {
        setOnClickIds(id);
    }
}
