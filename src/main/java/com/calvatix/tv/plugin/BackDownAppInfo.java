package com.calvatix.tv.plugin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告下发的应用信息
 */
public class BackDownAppInfo implements Parcelable {
    private String mName;
    private String mPackageName;
    private String mURL;
    private String mIcon;
    private String mTitle;
    private String mContent;
    private String mDownBtn;
    private String mCancelBtn;
    private int mSn;

    public BackDownAppInfo() {
    }

    protected BackDownAppInfo(Parcel in) {
        mName = in.readString();
        mPackageName = in.readString();
        mURL = in.readString();
        mIcon = in.readString();
        mTitle = in.readString();
        mContent = in.readString();
        mDownBtn = in.readString();
        mCancelBtn = in.readString();
        mSn = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPackageName);
        dest.writeString(mURL);
        dest.writeString(mIcon);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mDownBtn);
        dest.writeString(mCancelBtn);
        dest.writeInt(mSn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackDownAppInfo> CREATOR = new Creator<BackDownAppInfo>() {
        @Override
        public BackDownAppInfo createFromParcel(Parcel in) {
            return new BackDownAppInfo(in);
        }

        @Override
        public BackDownAppInfo[] newArray(int size) {
            return new BackDownAppInfo[size];
        }
    };

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getURL() {
        return mURL;
    }

    public void setURL(String url) {
        mURL = url;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getDownBtn() {
        return mDownBtn;
    }

    public void setDownBtn(String downBtn) {
        mDownBtn = downBtn;
    }

    public String getCancelBtn() {
        return mCancelBtn;
    }

    public void setCancelBtn(String cancelBtn) {
        mCancelBtn = cancelBtn;
    }

    public int getSn() {
        return mSn;
    }

    public void setSn(int sn) {
        mSn = sn;
    }
}
