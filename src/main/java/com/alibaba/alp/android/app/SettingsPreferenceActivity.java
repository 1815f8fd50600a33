/*
 * Shows the settings screen built from the settings XML resource and offers static getters that
 * read the same keys from the default shared preferences, each with a default for keys never
 * stored. The only live check is on the maximum history count: a lower value that would leave more
 * stored traces than allowed is rejected at first, and a confirmation dialog applies it if the
 * user agrees. A shared tracker is acquired in onCreate and released in onDestroy, and a page view
 * is logged on each resume.
 */
package com.alibaba.alp.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.alibaba.alp.android.dao.TraceDao;
import com.alibaba.alp.android.tracker.ManagedGoogleTracker;

public class SettingsPreferenceActivity extends PreferenceActivity {

    /**
     * Each static getter at the bottom reads its value under one of these keys.
     */
    public static final String KEY_MAX_TRACE_HISTORY_NUM = "maxTraceHistoryNum";
    public static final String KEY_SAVE_TRACE_EVEN_IF_NOT_FOUND = "saveTraceHistoryEvenIfNotFound";
    public static final String KEY_USE_FRONT_LIGHT_WHILE_SCANNING = "useFrontLightWhileScanning";
    public static final String KEY_AUTO_CHECK_UPDATE_WIFI_ONLY = "autoCheckUpdateWifiOnly";
    public static final String KEY_AUTO_CHECK_INTERVAL_DAYS = "autoCheckIntervalDays";

    protected ManagedGoogleTracker tracker;

    /**
     * Built on first use and then reused; its message and positive button are reset before every
     * show.
     */
    private AlertDialog maxTraceHistoryNumChangeConfirmDialog;
    private ListPreference prefMaxTraceHistoryNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        tracker = ManagedGoogleTracker.getInstanceAndIncreaseCount(getApplication());

        final TraceDao traceDao = ((AlpApplication) getApplication()).getTraceDao();

        prefMaxTraceHistoryNum = (ListPreference) findPreference(KEY_MAX_TRACE_HISTORY_NUM);
        // Returning false keeps the old value. Example: old 20, new 10 with 15 stored traces shows
        // the dialog and returns false; with 8 traces, or a new value of 30, the change is
        // accepted at once.
        prefMaxTraceHistoryNum.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean result = true;

                int oldValue = getMaxTraceHistoryNum(SettingsPreferenceActivity.this);
                Integer newIntValue = Integer.valueOf((String) newValue);
                // Shrinking below the stored history count needs the user's confirmation first
                if (newIntValue < oldValue && traceDao.countAll() > newIntValue) {
                    showMaxTraceHistoryNumChangeConfirmDialog(oldValue, newIntValue);
                    result = false;
                }

                return result;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the count increase in onCreate.
        tracker.decreaseActivityCount();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        tracker.trackPageView("/" + this.getClass().getSimpleName());

        super.onResume();
    }

    private void showMaxTraceHistoryNumChangeConfirmDialog(final int oldValue, final int newValue) {
        if (maxTraceHistoryNumChangeConfirmDialog == null) {
            synchronized (this) {
                if (maxTraceHistoryNumChangeConfirmDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsPreferenceActivity.this).setTitle(
                            R.string.modify_max_trace_history_num).setCancelable(false);
                    // This finish() handler does not run from the dialog shown below, because each
                    // show replaces the positive button first; Cancel only dismisses, leaving the
                    // old value in place.
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, null);
                    maxTraceHistoryNumChangeConfirmDialog = builder.create();
                }
            }
        }

        final String newStrValue = String.valueOf(newValue);
        final AlertDialog dialog = maxTraceHistoryNumChangeConfirmDialog;
        dialog.setMessage(getString(R.string.modify_max_trace_history_num_confirm, oldValue, newValue));
        // Replace the positive button so it applies the value chosen this time
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setValue stores the value directly rather than through the change
                        // listener, so the shrink check is not run again.
                        prefMaxTraceHistoryNum.setValue(newStrValue);
                    }
                });
        dialog.show();
    }

    public static int getMaxTraceHistoryNum(Context context) {
        // Stored as a string by the list preference; defaults to 20 when unset, and a non-numeric
        // value makes parseInt throw NumberFormatException.
        String maxTraceNum = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_MAX_TRACE_HISTORY_NUM,
                "20");
        return Integer.parseInt(maxTraceNum);
    }

    /**
     * All three boolean settings default to true when never set.
     */
    public static boolean saveTraceHistoryEvenIfNotFound(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SAVE_TRACE_EVEN_IF_NOT_FOUND,
                true);
    }

    public static boolean useFrontLightWhileScanning(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USE_FRONT_LIGHT_WHILE_SCANNING,
                true);
    }

    public static boolean autoCheckUpdateWifiOnly(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_AUTO_CHECK_UPDATE_WIFI_ONLY, true);
    }

    public static int getAutoCheckIntervalDays(Context context) {
        // Defaults to 7 days and is parsed the same way as the history limit.
        String intervalDays = PreferenceManager.getDefaultSharedPreferences(context).getString(
                KEY_AUTO_CHECK_INTERVAL_DAYS, "7");
        return Integer.parseInt(intervalDays);
    }

}
