/*
 * Ties each subclass screen to a shared ManagedGoogleTracker: onCreate obtains it and raises its
 * activity count, onDestroy lowers it, and onResume records a page view.
 */
package com.alibaba.alp.android.template;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.alp.android.tracker.ManagedGoogleTracker;

public abstract class AbstractActivity extends Activity {

	protected ManagedGoogleTracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ManagedGoogleTracker.getInstanceAndIncreaseCount(this.getApplication());
	}
	
	@Override
	protected void onDestroy() {
		tracker.decreaseActivityCount();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// The page path is "/" plus the runtime subclass's simple name, so each concrete activity
		// is recorded separately.
		tracker.trackPageView("/" + this.getClass().getSimpleName());
		super.onResume();
	}
}
