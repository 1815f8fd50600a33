/*
 * Shows the splash layout, records launch details with the tracker, loads the company data, and
 * then opens MainActivity so the splash stays up for at least two seconds from the start of
 * onCreate. Back presses are ignored while it waits.
 */
package com.alibaba.alp.android.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.alp.android.template.AbstractActivity;
import com.alibaba.alp.android.util.CorpsUtil;
import com.alibaba.alp.android.util.UpdateUtil;

public class SplashActivity extends AbstractActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private static final long MAX_WAIT_TIME_MILLIS = 2000;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // Records OS release, device model and build, and app version in custom variable slots 1
        // to 3 before logging the launch event.
        tracker.setCustomVar(1, "Android", Build.VERSION.RELEASE, 1);
        tracker.setCustomVar(2, "Device", Build.MODEL + "; " + Build.DISPLAY, 1);
        tracker.setCustomVar(3, "AliLogistics", UpdateUtil.getVersionName(this), 1);
        tracker.trackEvent("Launch", "StartApp", "Application", 1);

        long start = System.currentTimeMillis();

        prepare();

        // Subtracts the time spent in prepare from the two-second budget: 500 ms of work leaves
        // 1500 ms to wait, while 2500 ms gives -500, clamped to 0 for an immediate start.
        long waitTimeMillis = MAX_WAIT_TIME_MILLIS + start - System.currentTimeMillis();
        if (waitTimeMillis < 0) {
            waitTimeMillis = 0;
        }
        startMainActivity(waitTimeMillis);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignore the back key while the splash screen is shown
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash posts its own start, so this instance's pending one is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startMainActivity(long waitTimeMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash, so Back from MainActivity does not return here.
                finish();
            }
        }, waitTimeMillis);
    }

    private void prepare() {
        // Any failure is only logged, so the app still moves on to MainActivity.
        try {
            CorpsUtil.init(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "init companys error", e);
        }
    }

}
