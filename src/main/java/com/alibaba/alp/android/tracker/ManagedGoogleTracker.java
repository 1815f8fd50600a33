/*
 * Wraps the shared GoogleAnalyticsTracker singleton with a count of live activities, so that one
 * analytics session spans all of them. The first increaseActivityCount call opens a session. The
 * decrease that brings the count back to zero first flushes pending hits and then stops the
 * session. Tracking and dispatch calls simply forward to the library singleton. Callers reach the
 * one instance through getInstance or getInstanceAndIncreaseCount, and should pair every increase
 * with a decrease.
 */
package com.alibaba.alp.android.tracker;

import android.app.Application;
import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class ManagedGoogleTracker {
    protected static final String UA_ACCOUNT = "UA-XXXXXXXX-X";
    protected static ManagedGoogleTracker INSTANCE;
    protected static Object lock = new Object();

    /**
     * Number of increases not yet matched by decreases; a session is started only when an increase
     * finds it at zero.
     */
    protected int activityCount = 0;

    protected Context context;
    /**
     * Left null by the single-argument constructor, which makes increaseActivityCount pick the
     * startNewSession overload without a dispatch interval.
     */
    protected Integer dispatchIntervalSecs;

    protected ManagedGoogleTracker(int dispatchIntervalSecs, Application context) {
        this.dispatchIntervalSecs = dispatchIntervalSecs;
        this.context = context;
    }

    protected ManagedGoogleTracker(Application context) {
        this.context = context;
    }

    public void increaseActivityCount() {
        if (activityCount == 0) {
            if (dispatchIntervalSecs == null) {
                GoogleAnalyticsTracker.getInstance().startNewSession(UA_ACCOUNT, context);
            } else {
                GoogleAnalyticsTracker.getInstance().startNewSession(UA_ACCOUNT, dispatchIntervalSecs, context);
            }
        }

        ++activityCount;
    }

    public void decreaseActivityCount() {
        // Clamped at zero, so an unmatched decrease still dispatches and stops the session but
        // never drives the count negative; dispatch runs before stopSession so queued hits are
        // sent first.
        activityCount = Math.max(activityCount - 1, 0);
        dispatch();
        if (activityCount == 0) {
            GoogleAnalyticsTracker.getInstance().stopSession();
        }
    }

    public void setCustomVar(int index, String name, String value, int scope) {
        GoogleAnalyticsTracker.getInstance().setCustomVar(index, name, value, scope);
    }

    public void trackEvent(String category, String action, String label, int value) {
        GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value);
    }

    public void trackPageView(String pagePath) {
        GoogleAnalyticsTracker.getInstance().trackPageView(pagePath);
    }

    public void dispatch() {
        GoogleAnalyticsTracker.getInstance().dispatch();
    }

    /**
     * Always builds with the constructor that takes no interval, so the shared instance keeps
     * dispatchIntervalSecs null; the context passed by the first caller is the one kept.
     */
    public static ManagedGoogleTracker getInstance(Application context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new ManagedGoogleTracker(context);
                }
            }
        }
        return INSTANCE;
    }

    public static ManagedGoogleTracker getInstanceAndIncreaseCount(Application context) {
        ManagedGoogleTracker instance = getInstance(context);
        instance.increaseActivityCount();

        return instance;
    }
}
