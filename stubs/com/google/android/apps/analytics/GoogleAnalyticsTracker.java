package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 替身：代替分析服务的客户端库。只记日志，不发送任何数据。
 * Stand-in for the analytics service's client library: it logs what the app reports and sends nothing.
 */
public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
        Log.d(TAG, "session started: " + accountId);
    }

    public void startNewSession(String accountId, int dispatchPeriodSecs, Context context) {
        startNewSession(accountId, context);
    }

    public void stopSession() {
        Log.d(TAG, "session stopped");
    }

    public void setCustomVar(int index, String name, String value, int scope) {
        Log.d(TAG, "custom var " + index + ": " + name + "=" + value);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.d(TAG, "event: " + category + "/" + action + "/" + label + "/" + value);
    }

    public void trackPageView(String pagePath) {
        Log.d(TAG, "page view: " + pagePath);
    }

    /**
     * Only logs here, while the library's dispatch sends the queued events to the analytics
     * service.
     */
    public void dispatch() {
        Log.d(TAG, "dispatch: nothing is sent");
    }
}
