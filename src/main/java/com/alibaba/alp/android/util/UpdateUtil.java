/*
 * Helpers for the self-update flow. checkUpdate posts the app name to the version service and
 * parses the JSON reply into an UpdateFeedback. downloadFile streams an APK to external storage
 * and reports cumulative bytes, and installApk checks the file's package name before launching the
 * system installer. getVersionCode and getVersionName read the installed package's values, for
 * comparison and for display.
 */
package com.alibaba.alp.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alp.android.update.UpdateFeedback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateUtil {

    private static final String TAG = UpdateUtil.class.getSimpleName();

    private static final String GET_SERVER_VERSION_INFO_URL = "http://logistics.example/order/mobile/MobileUpdateCheck.do";
    /**
     * Relative to external storage and filled in with the version name, so each version gets its
     * own file in a download folder, and downloading the same version again overwrites it.
     */
    public static final String UPDATE_SAVE_FILE_NAME = "download" + File.separator + "AliLogistics-%1$s.apk";

    /**
     * Returns null for an empty body or for any non-IO failure such as a parse error, and rethrows
     * IOException after logging, so callers must handle both a null result and an exception.
     */
    public static UpdateFeedback checkUpdate() throws IOException {
        try {
            String json = HttpClientUtil.post(GET_SERVER_VERSION_INFO_URL, assembleRequestParams(Constants.THIS_APP_NAME));
            if (!TextUtils.isEmpty(json)) {
                return JacksonUtil.fromJSON(json, UpdateFeedback.class);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);

            throw e;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);

            return null;
        }

        return null;
    }

    public static String downloadFile(String fileUrl, String version) throws Exception {
        return downloadFile(fileUrl, version, null);
    }

    public static String downloadFile(String fileUrl, String version, DownloadProgressCallback callback) throws Exception {
        InputStream in = null;
        OutputStream os = null;
        try {
            in = HttpClientUtil.download(fileUrl);
            // A null stream returns null before any file is created.
            if (in == null) {
                return null;
            }

            File file = new File(Environment.getExternalStorageDirectory(), String.format(UPDATE_SAVE_FILE_NAME, version));
            // Creates the download folder if needed, since the output stream cannot be opened
            // inside a missing directory.
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int size;
            int downloadSize = 0;

            // The callback gets running totals; for example, a 2,500-byte file read in full
            // 1024-byte chunks reports 1024, 2048 and then 2500.
            while ((size = in.read(buffer)) != -1) {
                downloadSize += size;
                os.write(buffer, 0, size);

                if (callback != null) {
                    callback.publish(downloadSize);
                }
            }
            os.flush();

            return file.getAbsolutePath();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);

            // Rethrown after logging; the finally block still closes both streams and ignores any
            // failure while closing.
            throw ex;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    // do nothing.
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // do nothing.
                }
            }
        }
    }

    public static void installApk(Context context, String apkFilePath) {
        PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
        // Throws before any installer starts when the file cannot be read as a package or when its
        // package name differs from the running app's.
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
            throw new IllegalStateException("Downloaded package does not match " + context.getPackageName());
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Required because the caller's context may not be an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup fails.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return verCode;
    }

    public static String getVersionName(Context context) {
        // Falls back to "1.0" only when the lookup throws.
        String verName = "1.0";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return verName;
    }

    private static List<NameValuePair> assembleRequestParams(String appname) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair(Constants.APP_NAME_KEY, appname));

        return params;
    }

    public interface DownloadProgressCallback {
        void publish(int sizeDownloaded);
    }

}
