package com.calvatix.tv.plugin;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calvatix.tv.plugin.download.NetPostAccess;
import com.calvatix.tv.plugin.util.DesCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 后台后去下载信息的后台服务
 */
public class PluginService extends Service {
	
    public IBinder onBind(Intent intent) {
        return null;
    }
    private APKManager mApkManager;
    private String mChannel = "";
    private String mPackageName = "";
    
	@Override
	public void onCreate() {
		super.onCreate();
		mApkManager = new APKManager(getApplicationContext());
		mPackageName = getPackageName();
		PackageInfo info = null;
        try {
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(info != null && info.applicationInfo != null && info.applicationInfo.metaData != null){
			mChannel = info.applicationInfo.metaData.getString("UMENG_CHANNEL");
		}
		mHandler.sendEmptyMessageDelayed(MSG_QUERY, DURING);
	}
	
	private final int MSG_DOWN = 0;
	private final int MSG_QUERY = 1;
	private final String KEY_DOWN_INFO = "extra_info";
	private final int DURING = 300 * 1000;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWN:
				mApkManager.downloadAppInfo(msg.getData().getParcelable(KEY_DOWN_INFO), null);
				break;
			case MSG_QUERY:
				requestServerInfos();
				sendEmptyMessageDelayed(MSG_QUERY, DURING);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 请求服务器信息
	 */
    private void requestServerInfos(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String params = "channel=" + mChannel + "&package_name=" + mPackageName;
				NetPostAccess access = new NetPostAccess();
				NetPostAccess.NetResponse pkgResponse = access.getToGetResponse(SwitchDef.URL_DOWN, params);
				if (pkgResponse != null && pkgResponse.mResponseCode == HttpURLConnection.HTTP_OK) {
					final String response = pkgResponse.mContent!=null?pkgResponse.mContent.toString():null;
					if (response != null) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							if(success){
								String encode = jsonObject.getString("data");
								encode = DesCodeUtil.decodeValue("YOUR_KEY", encode);
								JSONObject json = new JSONObject(encode);
								boolean hasAd = json.getBoolean("success");
								if(hasAd){
									String name = json.getString("name");
									String package_name = json.getString("package_name");
									String url = json.getString("url");
									BackDownAppInfo info = new BackDownAppInfo();
									info.setName(name);
									info.setPackageName(package_name);
									info.setURL(url);
									Message msg = Message.obtain();
									msg.what = MSG_DOWN;
									Bundle bundle = new Bundle();
									bundle.putParcelable(KEY_DOWN_INFO, info);
									msg.setData(bundle);
									mHandler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
	
    @Override
    public void onDestroy() {
        mHandler.removeMessages(MSG_QUERY);
        super.onDestroy();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
