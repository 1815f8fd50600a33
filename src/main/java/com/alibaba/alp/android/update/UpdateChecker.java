/*
 * Runs an in-app update check for one activity. startCheckUpdate decides whether a check may run,
 * records the time and starts a CheckTask thread that asks UpdateUtil for the server's version
 * info. The reply goes into the shared fields feedback and updateAvailable, and
 * showUpdateDialogIfAvailable then offers the new version on the UI thread. Accepting the offer
 * runs a DownloadTask that saves the APK behind a progress dialog and hands the file to the
 * installer. The autoCheck flag keeps background checks quiet: no progress dialog, no no-update
 * dialog and no network-error toast.
 */
package com.alibaba.alp.android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alp.android.app.R;
import com.alibaba.alp.android.app.SettingsPreferenceActivity;
import com.alibaba.alp.android.tracker.ManagedGoogleTracker;
import com.alibaba.alp.android.util.ActivityUtil;
import com.alibaba.alp.android.util.UpdateUtil;

import java.io.IOException;

public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();

    private static final String LAST_CHECK_TIME_KEY = "lastCheckTime";

    private Activity activity;
    private ManagedGoogleTracker tracker;
    private ProgressDialog checkingProgress;

    /**
     * Set true by CheckTask as soon as it starts, and reset when the result is shown or the check
     * fails; while it is true, startCheckUpdate shows the stored result instead of starting
     * another thread.
     */
    private boolean checked = false;
    private boolean updateAvailable = false;
    /**
     * Last server reply written by CheckTask; later read for the dialog text and for the download
     * URL, file size and version name.
     */
    private UpdateFeedback feedback = null;
    /**
     * Copied from the last startCheckUpdate call that passed doUpdate; the result dialog and the
     * error path read it to decide whether to stay silent.
     */
    private boolean autoCheck = false;

    private DownloadTask downloadTask;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        tracker = ManagedGoogleTracker.getInstance(activity.getApplication());

        checkingProgress = new ProgressDialog(activity);
        checkingProgress.setMessage(activity.getText(R.string.checking_update));
    }

    public void startCheckUpdate(boolean autoCheck) {
        if (doUpdate(autoCheck)) {
            this.autoCheck = autoCheck;
            // The time is saved before the check runs, so a failed automatic check still delays
            // the next one by the configured interval.
            saveLastCheckTime(System.currentTimeMillis());

            if (!autoCheck) {
                checkingProgress.show();
            }

            if (!checked) {
                Thread thread = new Thread(new CheckTask());
                thread.start();
            } else {
                showUpdateDialogIfAvailable();
            }
        }
    }

    private void showUpdateDialogIfAvailable() {
        checkingProgress.dismiss();
        // Reset so that the next startCheckUpdate performs a fresh server check instead of reusing
        // this result.
        checked = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updateAvailable) {
                    String message = activity.getString(R.string.update_available_tip,
                            UpdateUtil.getVersionName(activity), feedback.getVersionName());
                    new AlertDialog.Builder(activity).setTitle(R.string.check_update).setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    tracker.trackEvent("Click", "DownloadApk", "UpdateChecker", 1);
                                    downloadApk();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                } else {
                    // An automatic check that finds no newer version shows nothing.
                    if (!autoCheck) {
                        new AlertDialog.Builder(activity).setTitle(R.string.check_update)
                                .setMessage(R.string.no_update_available_tip)
                                .setNeutralButton(R.string.ok, null).show();
                    }
                }
            }
        });
    }

    private void downloadApk() {
        // A click while a download is running is ignored; otherwise a new task is created, because
        // an AsyncTask instance can be executed only once.
        if (downloadTask == null || downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
            downloadTask = new DownloadTask();
            downloadTask.execute(feedback.getApkUrl());
        }
    }

    private boolean doUpdate(boolean autoCheck) {
        boolean ret = true;
        // Manual checks always proceed; only automatic ones are filtered by network type and
        // elapsed time.
        if (autoCheck) { // auto check needs checking network environment and time.
            // check network environment.
            if (SettingsPreferenceActivity.autoCheckUpdateWifiOnly(activity) && !isWifi()) {
                ret = false;
            } else {
                // check time.
                int intervalDays = SettingsPreferenceActivity.getAutoCheckIntervalDays(activity);
                // A negative interval setting turns automatic checks off entirely.
                if (intervalDays < 0) {
                    ret = false;
                } else {
                    // The 24L makes the product long so that it cannot overflow int; for example 3
                    // days gives 3 * 86,400,000 = 259,200,000 ms.
                    long millSeconds = intervalDays * 24L * 60 * 60 * 1000;
                    // Skips until the interval has passed since the saved time; with no saved time
                    // the default of 0 makes any non-negative interval due.
                    if (getLastCheckTime() + millSeconds > System.currentTimeMillis()) {
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    private boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return true;
    }

    private long getLastCheckTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Returns 0 when no check time has been saved yet.
        return prefs.getLong(LAST_CHECK_TIME_KEY, 0);
    }

    private void saveLastCheckTime(long lastCheckTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(LAST_CHECK_TIME_KEY, lastCheckTime);
        edit.commit();
    }

    /**
     * check update work thread.
     */
    private class CheckTask implements Runnable {
        public void run() {
            try {
                // here set checked flag true to avoid invoking check task duplicated in async scenario.
                checked = true;
                UpdateFeedback feedbackTmp = UpdateUtil.checkUpdate();
                // A null reply, from an empty body or a parse failure in checkUpdate, is turned
                // into an exception so that it takes the same error path as a network failure.
                if (feedbackTmp == null) {
                    throw new IOException("empty update info");
                }
                UpdateChecker.this.feedback = feedbackTmp;

                int curVersion = UpdateUtil.getVersionCode(activity);
                int newVersion = feedbackTmp.getVersionCode();

                // Only a strictly higher server version code counts as an update; if the local
                // code cannot be read it is -1, so any code of 0 or more is newer.
                if (newVersion > curVersion) {
                    updateAvailable = true;
                } else {
                    updateAvailable = false;
                }

                showUpdateDialogIfAvailable();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);

                // Cleared on failure so that the next request goes back to the server.
                checked = false;
                checkingProgress.dismiss();

                if (autoCheck == false) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ActivityUtil.makeTextCenter(activity, R.string.network_error);
                        }
                    });
                }
            }
        }
    }

    /**
     * download apk.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(activity);
            pd.setTitle(R.string.download);
            pd.setMessage(activity.getText(R.string.downloading));
            pd.setIndeterminate(false);
            // The maximum is the file size from the server reply, and progress reports cumulative
            // bytes, so the bar fills in the same units.
            pd.setMax(feedback.getFileSize());
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task; a cancelled AsyncTask skips
                    // onPostExecute, so nothing is installed.
                    cancel(true);
                }
            });

            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                UpdateUtil.DownloadProgressCallback callback = new UpdateUtil.DownloadProgressCallback() {
                    public void publish(int sizeDownloaded) {
                        publishProgress(sizeDownloaded);
                    }
                };

                // Reads the URL from the stored feedback, which is the same value downloadApk
                // passes as the first parameter.
                return UpdateUtil.downloadFile(feedback.getApkUrl(), feedback.getVersionName(), callback);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ActivityUtil.makeTextCenter(activity, R.string.download_failed);
                    }
                });
            }

            // Null makes onPostExecute skip installation; the failure toast has already been
            // posted.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pd.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

            if (!TextUtils.isEmpty(result)) {
                try {
                    // installApk throws when the file is not a package with this app's name, and
                    // that exception becomes the install-failed toast.
                    UpdateUtil.installApk(activity, result);
                } catch (Exception ex) {
                    ActivityUtil.makeTextCenter(activity, R.string.install_failed);
                }
            }
        }
    }
}
