/*
 * Shows a one-time prompt to install another app, with content fetched from a remote service. init
 * builds the dialog's view tree and starts a background request; a parsed reply becomes a
 * BackDownAppInfo that is sent as a Message to mHandler, which fills the views on the handler's
 * thread. The dialog is shown only if the package is not installed and the reply's sn is higher
 * than the stored one. The download button hands the info to APKManager, whose progress callback
 * drives the progress bar and dismisses the dialog at 100%. The host app learns when to show and
 * hide the view through OnShowDialogListener.
 */
package com.calvatix.tv.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatix.tv.plugin.download.NetPostAccess;
import com.calvatix.tv.plugin.download.NetPostAccess.NetResponse;
import com.calvatix.tv.plugin.util.DesCodeUtil;
import com.calvatix.tv.plugin.util.NetImageAccess;
import com.calvatix.tv.plugin.util.CalvatixLayout;
import com.calvatix.tv.plugin.util.UPreference;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class TVPluginManager {

    /**
     * Starts false in init and becomes true only when the handler decides to show the dialog;
     * nothing in this class sets it back except another init call.
     */
    private boolean mPluginOn = false;
    public boolean getPluginOn() {
        return mPluginOn;
    }

    private Context mContext;
    private String mPackageName;
    private String mChannel;
    private CalvatixLayout mLayout;

    private APKManager mApkManager;
    private PackageManager mPackageManager;

    private RelativeLayout mRoot;
    private TextView mTitle;
    private ImageView mIcon;
    private TextView mAppName;
    private TextView mContent;
    private LinearLayout mBtnLinear;
    private Button mDownloadBtn;
    private Button mCancelBtn;
    private LinearLayout mProgressLinear;
    private TextView mProgressCurrent;
    private TextView mProgressTotal;
    private ProgressBar mProgressBar;

    /**
     * The message code and bundle key are shared by requestServerInfos, which sends the message,
     * and mHandler, which reads it, so both must stay in step.
     */
    private final int MSG_SHOW_HINT = 0;
    private final String KEY_DOWN_INFO = "extra_info";
    /**
     * Set on the handler thread and then read later by the icon-loading thread and both click
     * listeners, so it always holds the last info that was shown.
     */
    private BackDownAppInfo mWillDownloadInfo;

    /**
     * Handler() with no arguments binds to the looper of the thread that builds this object, so
     * the manager must be created on the UI thread because this code touches views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_SHOW_HINT:
                {
                    Bundle data = msg.getData();
                    if(data != null){
                        Parcelable extraInfo = data.getParcelable(KEY_DOWN_INFO);
                        if(extraInfo != null && (extraInfo instanceof BackDownAppInfo)){
                            mWillDownloadInfo = (BackDownAppInfo)extraInfo;
                            // CHECK installed
                            PackageInfo pkg = null;
                            // getPackageInfo throws NameNotFoundException when the package is
                            // missing, which leaves pkg null; only that case goes on to the
                            // dialog.
                            try {
                                pkg = mPackageManager.getPackageInfo(mWillDownloadInfo.getPackageName(), 0);
                            } catch (NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if(pkg == null){
                                // isNeedShowDialog also stores the new sn, so a given sn can pass
                                // this check only once.
                                if(isNeedShowDialog( mWillDownloadInfo.getSn())){
                                    // SHOW
                                    mPluginOn = true;
                                    // onShow is called before the texts are set; all of this runs
                                    // in one handler message, so the host sees the filled views
                                    // once the message returns.
                                    if (mOnShowDialogListener != null) {
                                        mOnShowDialogListener.onShow();
                                    }
                                    if(mTitle != null){
                                        mTitle.setText(mWillDownloadInfo.getTitle());
                                    }
                                    if(mAppName != null){
                                        mAppName.setText(mWillDownloadInfo.getName());
                                    }
                                    if(mContent != null){
                                        mContent.setText(mWillDownloadInfo.getContent());
                                    }
                                    // The icon is downloaded off the handler thread, and the
                                    // bitmap is posted back through mHandler because ImageView may
                                    // only be changed on its own thread. Throwable Errors such as
                                    // running out of memory are caught too, so a failed image
                                    // leaves the icon blank and does not end the process.
                                    if(!TextUtils.isEmpty(mWillDownloadInfo.getIcon())){
                                        new Thread(){
                                            public void run() {
                                                try {
                                                    // load icon
                                                    NetImageAccess netImageAccess = new NetImageAccess();
                                                    final Bitmap bitmap = netImageAccess.getImage(mWillDownloadInfo.getIcon());
                                                    if(bitmap != null){
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mIcon.setImageBitmap(bitmap);
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } catch (Error error) {
                                                    error.printStackTrace();
                                                }
                                            };
                                        }.start();
                                    }
                                    if(mDownloadBtn != null){
                                        mDownloadBtn.setText(mWillDownloadInfo.getDownBtn());
                                        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The download starts with mProgressChange as its
                                                // callback, and the button row is swapped for the
                                                // progress row. Both rows sit BELOW 10002 in mRoot,
                                                // so hiding one with GONE makes the other take its
                                                // place.
                                                mApkManager.downloadAppInfo(mWillDownloadInfo, mProgressChange);
                                                // show progress
                                                if(mBtnLinear != null){
                                                    mBtnLinear.setVisibility(View.GONE);
                                                }
                                                if(mProgressLinear != null){
                                                    mProgressLinear.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    }
                                    if(mCancelBtn != null){
                                        mCancelBtn.setText(mWillDownloadInfo.getCancelBtn());
                                        // Cancel only tells the listener; removing or hiding the
                                        // view is left to the host.
                                        mCancelBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // dismiss dialog
                                                if (mOnShowDialogListener != null) {
                                                    mOnShowDialogListener.onDismiss();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Compares against the last sn stored under "CalvatixAdvSn", which defaults to 0, and writes
     * the new sn as soon as it is larger. Example: stored 3 and sn 5 gives true and stores 5, then
     * sn 5 again gives false; any sn of 0 or below never shows on a fresh install.
     */
    protected boolean isNeedShowDialog(int sn) {
        int lastSn = UPreference.getInt(mContext, "CalvatixAdvSn", 0);
        if (sn > lastSn) {
            UPreference.putInt(mContext, "CalvatixAdvSn", sn);
            return true;
        }
        return false;
    }

    /**
     * Returns the root view right away; the dialog content arrives later through the handler.
     * initView runs before requestServerInfos so every view field exists before a reply can reach
     * the handler.
     */
    public View init(Context context, String packageName, String channelName) {
        mContext = context.getApplicationContext();
        mPackageName = packageName;
        mChannel = channelName;

        // mContext already holds the application context, so the extra getApplicationContext call
        // passes the same object.
        mApkManager = new APKManager(mContext.getApplicationContext());

        mPackageManager = mContext.getPackageManager();
        mPluginOn = false;

        View result =  initView();
        requestServerInfos();
        return result;
    }

    /**
     * Builds title, then the icon and text row, then two rows that occupy the same place: buttons
     * shown first and a progress row kept INVISIBLE. Sizes come from mLayout's getNumberWidth,
     * getNumberHeight and getFontSize; text sizes are set with COMPLEX_UNIT_PX, so those results
     * are used as pixels.
     */
    private View initView() {
        // init layout lib
        mLayout = CalvatixLayout.getInstance(mContext);

        // space is 30, logo 135
        mRoot = new RelativeLayout(mContext);
        // Images are read from assets and may be missing; each one is applied only when it loaded,
        // so the view still builds without them.
        Drawable bg  = getDrawableByName(mContext, "calvatix_adv_bg");
        if(bg != null){
            mRoot.setBackgroundDrawable(bg);
        }
        mTitle = new TextView(mContext);
        // 10001 and 10002 are the ids that later RelativeLayout BELOW rules point at; they must
        // stay unique within mRoot.
        mTitle.setId(10001);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayout.getFontSize(45));
        mTitle.setTextColor(Color.WHITE);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        RelativeLayout.LayoutParams lp_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLayout.getNumberHeight(120));
        lp_1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRoot.addView(mTitle, lp_1);

        LinearLayout linear = new LinearLayout(mContext);
        linear.setId(10002);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER_HORIZONTAL	| Gravity.TOP);
        linear.setPadding(mLayout.getNumberWidth(30), 0, mLayout.getNumberWidth(30), 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLayout.getNumberHeight(198));
        lp.addRule(RelativeLayout.BELOW, 10001);
        lp.topMargin = mLayout.getNumberHeight(67);
        mRoot.addView(linear, lp);

        // FIT_XY stretches the downloaded icon to exactly the 135 by 135 box, whatever its aspect
        // ratio.
        mIcon = new ImageView(mContext);
        mIcon.setScaleType(ScaleType.FIT_XY);
        LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(mLayout.getNumberWidth(135), mLayout.getNumberHeight(135));
        linear.addView(mIcon, lp_2);

        LinearLayout linear1 = new LinearLayout(mContext);
        linear1.setOrientation(LinearLayout.VERTICAL);
        linear1.setGravity(Gravity.TOP | Gravity.LEFT);
        LinearLayout.LayoutParams lp_4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp_4.leftMargin = mLayout.getNumberWidth(32);
        linear.addView(linear1, lp_4);
        mAppName = new TextView(mContext);
        mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayout.getFontSize(45));
        mAppName.setTextColor(Color.WHITE);
        linear1.addView(mAppName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mContent = new TextView(mContext);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayout.getFontSize(36));
        mContent.setTextColor(Color.WHITE);
        mContent.setMaxLines(2);
        mContent.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lp_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_3.topMargin = mLayout.getNumberHeight(21);
        linear1.addView(mContent, lp_3);


        // HEIGHT 99
        mBtnLinear = new LinearLayout(mContext);
        // The button row sits directly under the icon row (id 10002), in the same slot the
        // progress row uses.
        mBtnLinear.setOrientation(LinearLayout.HORIZONTAL);
        mBtnLinear.setGravity(Gravity.CENTER_HORIZONTAL	| Gravity.TOP);
        RelativeLayout.LayoutParams lp_5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_5.addRule(RelativeLayout.BELOW, 10002);
        mRoot.addView(mBtnLinear, lp_5);

        // WIDTH 369
        mDownloadBtn = new Button(mContext);
        mDownloadBtn.setGravity(Gravity.CENTER);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayout.getFontSize(45));
        mDownloadBtn.setTextColor(Color.WHITE);
        Drawable dbbg  = getDrawableByName(mContext, "calvatix_adv_download_btn");
        Drawable dbfg  = getDrawableByName(mContext, "calvatix_adv_download_focus_btn");
        // Both images are required; the focus image is passed for the focused, selected and
        // pressed states and the plain image for the enabled state and the last entry.
        if(dbbg != null && dbfg != null){
            Drawable drawable = getDrawable(dbfg, dbfg, dbfg, dbbg, dbbg);
            mDownloadBtn.setBackgroundDrawable(drawable);
        }
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(mLayout.getNumberWidth(369), mLayout.getNumberHeight(99));
        mBtnLinear.addView(mDownloadBtn, btnLayoutParams);

        mCancelBtn = new Button(mContext);
        mCancelBtn.setGravity(Gravity.CENTER);
        mCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayout.getFontSize(45));
        mCancelBtn.setTextColor(Color.WHITE);
        Drawable cbbg = getDrawableByName(mContext, "calvatix_adv_cancel_btn");
        Drawable cbfg = getDrawableByName(mContext, "calvatix_adv_cancel_focus_btn");
        if(cbbg != null && cbfg != null){
            Drawable drawable = getDrawable(cbfg, cbfg, cbfg, cbbg, cbbg);
            mCancelBtn.setBackgroundDrawable(drawable);
        }
        LinearLayout.LayoutParams cbtnLayoutParams = new LinearLayout.LayoutParams(mLayout.getNumberWidth(369), mLayout.getNumberHeight(99));
        // The left margin puts space between the two 369-wide buttons, only on the cancel button.
        cbtnLayoutParams.leftMargin = mLayout.getNumberWidth(45);
        mBtnLinear.addView(mCancelBtn, cbtnLayoutParams);

        // progress view
        mProgressLinear = new LinearLayout(mContext);
        mProgressLinear.setOrientation(LinearLayout.VERTICAL);
        // INVISIBLE rather than GONE keeps this row measured while hidden; it becomes VISIBLE when
        // download is clicked.
        mProgressLinear.setVisibility(View.INVISIBLE);
        mProgressLinear.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        RelativeLayout.LayoutParams pgLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pgLayoutParams.addRule(RelativeLayout.BELOW, 10002);
        mRoot.addView(mProgressLinear, pgLayoutParams);


        // The FrameLayout overlays the label on the left and the size figures on the right, across
        // the same 810 width as the bar below it.
        FrameLayout frameLayout = new FrameLayout(mContext);
        LinearLayout.LayoutParams fmLayoutParams = new LinearLayout.LayoutParams(mLayout.getNumberWidth(810), LinearLayout.LayoutParams.WRAP_CONTENT);
        fmLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        fmLayoutParams.topMargin = mLayout.getNumberHeight(30);
        mProgressLinear.addView(frameLayout, fmLayoutParams);

        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayout.getFontSize(36));
        textView.setTextColor(Color.WHITE);
        textView.setText("正在下载");
        FrameLayout.LayoutParams txtLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(textView, txtLayoutParams);

        LinearLayout lregion = new LinearLayout(mContext);
        lregion.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams frmLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        frameLayout.addView(lregion, frmLayoutParams);

        mProgressCurrent = new TextView(mContext);
        mProgressCurrent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayout.getFontSize(36));
        mProgressCurrent.setTextColor(0xff2888de);
        lregion.addView(mProgressCurrent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mProgressTotal = new TextView(mContext);
        mProgressTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayout.getFontSize(36));
        mProgressTotal.setTextColor(0xff2888de);
        lregion.addView(mProgressTotal, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The third constructor argument is a default style attribute slot; setMax(100) matches
        // the percentage computed in mProgressChange.
        mProgressBar= new ProgressBar(mContext, null, android.R.style.Widget_ProgressBar_Horizontal);
        mProgressBar.setMax(100);
        Drawable progressBg  = getDrawableByName(mContext, "calvatix_adv_progress_bar_bg");
        Drawable progressPg  = getDrawableByName(mContext, "calvatix_adv_progress_bar_pg");
        if(progressBg != null && progressPg != null){
            // Both layers are scaled to the bar's 810 by 27 box; only the foreground is clipped,
            // so its visible width follows the progress level while the background stays whole.
            progressBg = tileify(progressBg, false,
                    new Rect(0, 0, mLayout.getNumberWidth(810), mLayout.getNumberHeight(27)));
            progressPg = tileify(progressPg, true,
                    new Rect(0, 0, mLayout.getNumberWidth(810), mLayout.getNumberHeight(27)));

            // ProgressBar finds its layers by these ids, android.R.id.background and
            // android.R.id.progress, so the ids must match the layer order.
            LayerDrawable ld = new LayerDrawable(new Drawable[] {progressBg, progressPg});
            ld.setId(0, android.R.id.background);
            ld.setId(1, android.R.id.progress);
            mProgressBar.setProgressDrawable(ld);
        }
        LinearLayout.LayoutParams lp_progress = new LinearLayout.LayoutParams(mLayout.getNumberWidth(810), mLayout.getNumberHeight(27));
        lp_progress.topMargin = mLayout.getNumberHeight(9);
        mProgressLinear.addView(mProgressBar, lp_progress);
        return mRoot;
    }

    /**
     * Divides by 1024 twice, so 1048576 bytes gives 1.0 and 52428800 gives 50.0.
     */
    private float getFileSizeInMB(int size) {
        return (float)size / 1024 / 1024;
    }

    /**
     * Runs on whatever thread APKManager calls it from and sets view text directly. A filesize of
     * 0 is ignored so the division cannot fail.
     */
    private APKManager.IProgressChange mProgressChange = new APKManager.IProgressChange() {
        @Override
        public void onProgressChange(int filesize, int curSize) {
            if(filesize != 0){
                // The cast to long keeps curSize * 100 from overflowing int. Example: 26214400 of
                // 52428800 bytes gives 2621440000, above the int maximum, and the long division
                // yields 50.
                int progress = (int) ((long) curSize * 100 / filesize);
                // At 100% the dialog is dismissed and the labels are not updated one last time;
                // below that the labels show, for example, "25.00MB" and "/50.00MB".
                if(progress >= 100){
                    if (mOnShowDialogListener != null) {
                        mOnShowDialogListener.onDismiss();
                    }
                } else {
                    String current = String.format("%1$.2fMB", getFileSizeInMB(curSize));
                    String total = String.format("/%1$.2fMB", getFileSizeInMB(filesize));
                    mProgressCurrent.setText(current);
                    mProgressTotal.setText(total);
                    mProgressBar.setProgress(progress);
                }
            }
        }
    };

    /**
     * Runs the request on a new thread and reports back only by sending a message to mHandler; a
     * null response, a non-200 code, an empty body or any parse error ends the thread silently.
     */
    private void requestServerInfos(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // request ad info
                String param = "channel="+ mChannel +"&package_name="+ mPackageName;
                // Sends channel and package_name as a query string; both are logged along with the
                // response code.
                NetPostAccess postAccess = new NetPostAccess();
                NetResponse response = postAccess.getToGetResponse("http://service.vendor.example/gg/list", param);
                Log.e("myLog", "http://service.vendor.example/gg/list?" + param);

                Log.e("myLog", "responseCode = " + (response == null ? null : response.mResponseCode));
                if(response != null && response.mResponseCode == HttpURLConnection.HTTP_OK){
                    StringBuilder sb = response.mContent;
                    if (sb != null) {
                        try {
                            // The reply has two layers: an outer object with success and an
                            // encoded data string, then that string decoded by DesCodeUtil into an
                            // inner object with its own success flag. Both flags must be true for
                            // a message to be sent.
                            JSONObject json = new JSONObject(sb.toString());
                            boolean success = json.getBoolean("success");
                            if(success){
                                String data = json.getString("data");
                                String decodeData = DesCodeUtil.decodeValue("YOUR_DES_KEY", data);
                                json = new JSONObject(decodeData);
                                success = json.getBoolean("success");
                                if(success){
                                    // Each field is copied only if present; absent keys leave the
                                    // BackDownAppInfo setter uncalled.
                                    BackDownAppInfo downAPP = new BackDownAppInfo();
                                    if(json.has("name")){
                                        downAPP.setName(json.getString("name"));
                                    }
                                    if(json.has("package_name")){
                                        downAPP.setPackageName(json.getString("package_name"));
                                    }
                                    if(json.has("url")){
                                        downAPP.setURL(json.getString("url"));
                                    }
                                    if(json.has("icon")){
                                        downAPP.setIcon(json.getString("icon"));
                                    }
                                    if(json.has("title")){
                                        downAPP.setTitle(json.getString("title"));
                                    }
                                    if(json.has("content")){
                                        downAPP.setContent(json.getString("content"));
                                    }
                                    if(json.has("down_btn")){
                                        downAPP.setDownBtn(json.getString("down_btn"));
                                    }
                                    if(json.has("cancel_btn")){
                                        downAPP.setCancelBtn(json.getString("cancel_btn"));
                                    }
                                    if(json.has("sn")){
                                        downAPP.setSn(json.getInt("sn"));
                                    }
                                    // The info travels as a Parcelable in the message bundle under
                                    // KEY_DOWN_INFO, and the handler checks its type before use.
                                    Message msg = Message.obtain();
                                    msg.what = MSG_SHOW_HINT;
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable(KEY_DOWN_INFO, downAPP);
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    public interface IProgress{
        void setProgress(int filesize, int current);
    }


    /**
     * Returns a drawable sized to bounds for use in a progress bar; types other than LayerDrawable
     * and BitmapDrawable come back unchanged.
     */
    public static Drawable tileify(Drawable drawable, boolean clip, Rect bounds) {
        Drawable result = drawable;

        if (drawable instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) drawable;
            final int N = background.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[N];

            // Each layer is processed recursively and is clipped only when its id is progress or
            // secondaryProgress, so background layers stay full width.
            for (int i = 0; i < N; i++) {
                int id = background.getId(i);
                outDrawables[i] = tileify(background.getDrawable(i),
                        (id == android.R.id.progress || id == android.R.id.secondaryProgress),
                        bounds);
            }

            LayerDrawable newBg = new LayerDrawable(outDrawables);

            // The new LayerDrawable gets the same ids in the same order, so ProgressBar can still
            // find its layers.
            for (int i = 0; i < N; i++) {
                newBg.setId(i, background.getId(i));
            }

            result = newBg;
        } else if (drawable instanceof BitmapDrawable) {
            // Scales the bitmap to fill bounds. Example: a 10 by 27 bitmap with 810 by 27 bounds
            // gives sx 81 and sy 1.
            final BitmapDrawable bitmap = (BitmapDrawable) drawable;
            final Bitmap tileBitmap = bitmap.getBitmap();
            float sx = (float)bounds.width() / tileBitmap.getWidth();
            float sy = (float)bounds.height() / tileBitmap.getHeight();
            Matrix mx = new Matrix();
            mx.postScale(sx, sy);
            // falls back to the unscaled bitmap if scaling fails
            Bitmap newb = tileBitmap;
            // If createBitmap throws, newb keeps the unscaled bitmap, and the shader below repeats
            // it horizontally instead.
            try {
                newb = Bitmap.createBitmap(tileBitmap, 0, 0,
                        tileBitmap.getWidth(), tileBitmap.getHeight(), mx, true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }

            // Eight radii of 5 give all four corners the same rounding, with no inner cutout.
            RoundRectShape rr = new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 },null, null);
            ShapeDrawable sd = new ShapeDrawable(rr);
            // REPEAT tiles across the width and CLAMP stretches the edge pixels down the height,
            // filling whatever size the shape is drawn at.
            BitmapShader bs = new BitmapShader(newb, TileMode.REPEAT, TileMode.CLAMP);
            sd.getPaint().setShader(bs);
            result = sd;
            // ClipDrawable shows a left-anchored share of its width set by its level, which
            // ProgressBar sets from the progress value.
            if (clip) {
                result = new ClipDrawable(result, Gravity.LEFT,
                        ClipDrawable.HORIZONTAL);
            }
        }
        return result;
    }

    /**
     * Loads assets/res/<name>.png, closing the stream even if decoding fails, and returns null on
     * any Exception or Error, so callers must check for null.
     */
    public static Drawable getDrawableByName(Context context, String name) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open("res/" + name + ".png");
            try {
                return Drawable.createFromStream(is, name);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return null;
    }

    /**
     * StateListDrawable uses the first entry whose states all match, so the specific focused,
     * selected and pressed entries must be added before the enabled-only one or they would never
     * be reached.
     */
    public static StateListDrawable getDrawable(Drawable fouces, Drawable selected,
                                                Drawable press, Drawable defualt, Drawable disable) {
        StateListDrawable drawable = new StateListDrawable();
        if (fouces != null) {
            drawable.addState(
                    new int[] { android.R.attr.state_enabled,
                            android.R.attr.state_focused }, fouces);
        }

        if (selected != null) {
            drawable.addState(new int[] { android.R.attr.state_enabled,
                    android.R.attr.state_selected }, selected);
        }
        if (press != null) {
            drawable.addState(new int[] { android.R.attr.state_enabled,
                    android.R.attr.state_pressed }, press);
        }
        // A null defualt adds no enabled entry; it is also passed to the last entry when disable
        // is null.
        if (defualt != null) {
            drawable.addState(new int[] { android.R.attr.state_enabled },
                    defualt);
        }
        // The last entry matches any state set that lacks state_checkable.
        if (disable != null) {
            drawable.addState(new int[] { -android.R.attr.state_checkable },
                    disable);
        } else {
            drawable.addState(new int[] { -android.R.attr.state_checkable },
                    defualt);
        }

        return drawable;
    }


    /**
     * A single listener, replaced on each call; null is allowed and every call site checks for it.
     */
    private OnShowDialogListener mOnShowDialogListener = null;
    public void setOnShowDialogListener(OnShowDialogListener listener) {
        mOnShowDialogListener = listener;
    }

    public interface OnShowDialogListener {
        void onDismiss();
        void onShow();
    }
}
