package com.calvatix.tv;

import android.app.Activity;
import android.os.Bundle;

/**
 * 以Activity的形式显示效果
 */
public class CalvatixGamePluginAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingView loadingView = new LoadingView(this);
        loadingView.initView(new LoadingView.OnRemoveListener() {
            @Override
            public void onRemove() {
                finish();
            }
        });
        setContentView(loadingView);
    }
}
