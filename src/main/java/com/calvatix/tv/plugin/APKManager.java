package com.calvatix.tv.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载广告应用的APK并交给系统安装
 */
public class APKManager {

    public interface IProgressChange {
        void onProgressChange(int filesize, int curSize);
    }

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public APKManager(Context context) {
        mContext = context;
    }

    /**
     * Downloads info.getURL() off the main thread to &lt;package&gt;.apk in the app's external
     * download folder, reporting (total, so far) on the main thread when progress is given, then
     * hands the file to the system installer. A failed download reports nothing more.
     */
    public void downloadAppInfo(final BackDownAppInfo info, final IProgressChange progress) {
        new Thread() {
            public void run() {
                File apk = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        info.getPackageName() + ".apk");
                if (download(info.getURL(), apk, progress)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } else {
                    apk.delete();
                }
            }
        }.start();
    }

    private boolean download(String url, File apk, IProgressChange progress) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int total = connection.getContentLength();
            int current = 0;
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[64 * 1024];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                    current += count;
                    if (current != total) {
                        // the full size is reported once, below, after the file is closed
                        report(progress, total, current);
                    }
                }
            } finally {
                os.close();
                is.close();
            }
            report(progress, current, current);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(final IProgressChange progress, final int total, final int current) {
        if (progress != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progress.onProgressChange(total, current);
                }
            });
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
