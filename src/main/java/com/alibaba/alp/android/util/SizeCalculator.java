/*
 * Converts density-independent pixels to pixels for the current screen.
 */
package com.alibaba.alp.android.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class SizeCalculator {

	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds half up for positive values: 11 dip at density 1.5
		// is 16.5, which gives 17.
		return (int) (dip * density + 0.5f);
	}
}
