/*
 * Dialog base that fills the window, ignores touches outside it, and sets up its content from a
 * layout resource inside the constructor. init centers and sizes the window, stores the context,
 * and inflates the layout. It then calls initViews, initData, initListeners and initExtra in that
 * order. Clicks bound through the bindClickListener helpers pass a fast-double-click filter before
 * reaching onViewClick.
 */
package com.zaldelia.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dot.to.dot.connect.puzzle.game.R;
import com.zaldelia.lib.ui.util.ClickUtils;

public class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context context;
    protected Context mContext;

    public BaseDialog(@NonNull Context context, int layoutResId) {
        super(context, R.style.UI_Theme_White);
        // init runs before a subclass constructor body and its field initializers, so overridden
        // hooks must not rely on subclass fields.
        init(context, layoutResId);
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

    private void init(Context context, int layoutResId) {
        setCanceledOnTouchOutside(false);
        // When getWindow() is null, the centering, padding and full-size layout are skipped.
        if (null != getWindow()) {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            //修改宽高
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // MATCH_PARENT in both directions, with zero decor padding, makes the dialog cover the
            // whole window.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
        }
        this.context = context;
        // context and mContext always hold the same reference.
        this.mContext = context;
        setContentView(layoutResId);
        initViews();
        initData();
        initListeners();
        initExtra();
    }

    protected void initExtra() {
        // override and do something
    }

    protected void initListeners() {
        // override and do something
    }

    protected void initData() {
        // override and do something
    }

    protected void initViews() {
        // override and do something
    }

    public void bindClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void bindClickListeners(int... ids) {
        for (int id : ids) {
            bindClickListenerById(id);
        }
    }

    protected void bindClickListenerById(int id) {
        // findViewById searches the dialog's content, so it must run after setContentView; a
        // missing id gives null and bindClickListener then throws.
        View view = findViewById(id);
        bindClickListener(view);
    }

}
