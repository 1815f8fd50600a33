/*
 * Launches the capture activity under a fixed request code with layout, view and light extras, and
 * turns its reply into the scanned text.
 */
package jim.h.common.android.zxinglib.integrator;

import android.app.Activity;
import android.content.Intent;

import jim.h.common.android.zxinglib.CaptureActivity;

/**
 * 替身：代替扫码库的调用入口，启动取景界面并解析它交回的结果。
 * Stand-in for the barcode library's integrator: starts the capture screen and reads its result.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x5ca1;

    public static void initiateScan(Activity activity, int layoutId, int viewfinderId, int previewId,
            boolean useFrontLight) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra(CaptureActivity.EXTRA_LAYOUT_ID, layoutId);
        intent.putExtra(CaptureActivity.EXTRA_VIEWFINDER_ID, viewfinderId);
        intent.putExtra(CaptureActivity.EXTRA_PREVIEW_ID, previewId);
        intent.putExtra(CaptureActivity.EXTRA_USE_FRONT_LIGHT, useFrontLight);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 别的请求码返回null；成功时内容为扫描到的文本，否则为null
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        String contents = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            contents = intent.getStringExtra(CaptureActivity.EXTRA_RESULT);
        }
        return new IntentResult(contents);
    }
}
