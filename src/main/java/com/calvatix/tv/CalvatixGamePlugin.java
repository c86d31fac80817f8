package com.calvatix.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class CalvatixGamePlugin {
    public static void showWindow(Activity act) {
        WindowManager manager = act.getWindowManager();
        LoadingView loadingView = new LoadingView(act);
        loadingView.initView(manager);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        
        manager.addView(loadingView, params);
    }


    public static void showActivity(Activity act) {
        Intent intent = new Intent(act, CalvatixGamePluginAct.class);
        act.startActivity(intent);
    }
}
