package com.calvatix.tv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calvatix.tv.plugin.TVPluginManager;
import com.calvatix.tv.plugin.util.CalvatixLayout;

public class LoadingView extends RelativeLayout {
    private Context mContext;
    private View mRoot;
    private WindowManager mManager;
    private TVPluginManager mTvPluginManager;

    public LoadingView(Context context) {
        super(context);
        mContext = context;
    }

    public void initView(WindowManager manager) {
        mManager = manager;
        initView();
    }

    private OnRemoveListener mOnRemoveListener;
    public static interface OnRemoveListener{
        public void onRemove();
    }

    public void initView(OnRemoveListener listener) {
        mOnRemoveListener = listener;
        initView();
    }

    private void initView() {
        Drawable bg = getDrawableByName(mContext, "calvatix_game_loading_image");
        if (bg != null) {
            setBackgroundDrawable(bg);
        }
        mTvPluginManager = new TVPluginManager();
        mRoot = mTvPluginManager.init(mContext, mContext.getPackageName(), "default");
        mRoot.setVisibility(View.INVISIBLE);
        CalvatixLayout layout = CalvatixLayout.getInstance(mContext);
        RelativeLayout.LayoutParams params = new LayoutParams(
                layout.getNumberWidth(900),
                layout.getNumberHeight(540));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mRoot, params);

        mTvPluginManager.setOnShowDialogListener(new TVPluginManager.OnShowDialogListener() {
            @Override
            public void onShow() {
                removeCallbacks(mRemoveRunnable);
                mRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                mRoot.setVisibility(View.INVISIBLE);
                postDelayed(mRemoveRunnable, 500);
            }
        });
        postDelayed(mRemoveRunnable, 3000);
    }

    private Runnable mRemoveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mManager != null) {
                mManager.removeView(LoadingView.this);
            }
            if (mOnRemoveListener != null) {
                mOnRemoveListener.onRemove();
            }
        }
    };

    public static Drawable getDrawableByName(Context context, String key) {
        return TVPluginManager.getDrawableByName(context, key);
    }
}
