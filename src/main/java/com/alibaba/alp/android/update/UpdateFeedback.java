/*
 * Holds the newest-version data that the update check reads from the server. FeedbackUpdateTest
 * serves versionCode 2 against the installed 1 to get an update offer, and versionCode 1 to get
 * the no-update answer.
 */
package com.alibaba.alp.android.update;

/**
 * 服务器返回的最新版本信息
 */
public class UpdateFeedback {

    private int versionCode;

    private String versionName;

    private String apkUrl;

    /**
     * As an int, this holds sizes only up to Integer.MAX_VALUE bytes.
     */
    private int fileSize;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

}
