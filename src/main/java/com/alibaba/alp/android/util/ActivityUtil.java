/*
 * Static helpers that fill in a custom title bar and show short toasts in the middle of the
 * screen. The title helpers look up fixed view ids in the given activity, so the layout that
 * contains those ids must already be set on it.
 */
package com.alibaba.alp.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alp.android.app.R;

public class ActivityUtil {

	public static void setActivityTitle(Activity activity, int resid) {
		((TextView)activity.findViewById(android.R.id.title)).setText(resid);
	}

	public static void showTitleLogo(Activity activity, boolean show) {
		if (show) {
			activity.findViewById(R.id.title_logo).setVisibility(View.VISIBLE);
		} else {
			activity.findViewById(R.id.title_logo).setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the text and click listener and also makes the button visible, so a layout can keep it
	 * hidden until a screen configures it; initTitleRightBtn does the same for the right-hand
	 * button.
	 */
	public static void initTitleLeftBtn(Activity activity, int resid, View.OnClickListener listener) {
		Button btnTitleLeft = (Button) activity.findViewById(R.id.btn_title_left);
		btnTitleLeft.setText(resid);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(listener);
	}

	public static void initTitleRightBtn(Activity activity, int resid, View.OnClickListener listener) {
		Button btnTitleRight = (Button) activity.findViewById(R.id.btn_title_right);
		btnTitleRight.setText(resid);
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setOnClickListener(listener);
	}
	
	/**
	 * Both overloads differ only in whether the text comes from a resource id or a string; each
	 * centres the toast with zero offsets.
	 */
	public static void makeTextCenter(Context context, int resid) {
		Toast toast = Toast.makeText(context, resid, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void makeTextCenter(Context context, String textStr) {
		Toast toast = Toast.makeText(context, textStr, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
