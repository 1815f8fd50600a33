/*
 * Checks that the scan button starts the library's CaptureActivity for a result. The request
 * carries the app's capture layout, its view ids and the front-light setting. The text returned on
 * RESULT_OK fills the mail number field. A cancelled scan leaves the field as it was.
 */
package com.alibaba.alp.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import jim.h.common.android.zxinglib.CaptureActivity;
import jim.h.common.android.zxinglib.integrator.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 扫描运单号 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void scanStartsCaptureScreenAndItsResultFillsMailNo() {
		MainActivity main = AppStart.launch();
		main.findViewById(R.id.btn_scan).performClick();
		// peek leaves the request queued, so the capture screen can still be started from it
		// below.
		ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
		Intent intent = request.intent;
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.layout.capture, intent.getIntExtra(CaptureActivity.EXTRA_LAYOUT_ID, 0));
		assertEquals(R.id.viewfinder_view, intent.getIntExtra(CaptureActivity.EXTRA_VIEWFINDER_ID, 0));
		assertEquals(R.id.preview_view, intent.getIntExtra(CaptureActivity.EXTRA_PREVIEW_ID, 0));
		// Front light is requested by default.
		assertTrue(intent.getBooleanExtra(CaptureActivity.EXTRA_USE_FRONT_LIGHT, false));

		CaptureActivity capture = Ui.startNext(main);
		assertNotNull(capture.findViewById(R.id.preview_view));
		// A scan is simulated by setting the OK result with the scanned text and then finishing.
		capture.setResult(Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "102345678901"));
		capture.finish();
		Ui.returnResult(main, capture);
		EditText mailNo = (EditText) main.findViewById(R.id.edit_mail_no);
		assertEquals("102345678901", mailNo.getText().toString());
		// After the fill the field has focus, and the cursor sits after the last of the 12 digits.
		assertTrue(mailNo.isFocused());
		assertEquals(12, mailNo.getSelectionStart());
	}

	@Test
	public void cancelledScanLeavesMailNoAndFrontLightFollowsSetting() {
		MainActivity main = AppStart.launch();
		// The setting is turned off before the click, so the next request must carry false.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean(SettingsPreferenceActivity.KEY_USE_FRONT_LIGHT_WHILE_SCANNING, false).commit();
		EditText mailNo = (EditText) main.findViewById(R.id.edit_mail_no);
		mailNo.setText("8800");
		main.findViewById(R.id.btn_scan).performClick();
		CaptureActivity capture = Ui.startNext(main);
		// The default passed here is true, so only an extra that was explicitly set to false
		// passes this check.
		assertFalse(capture.getIntent().getBooleanExtra(CaptureActivity.EXTRA_USE_FRONT_LIGHT, true));

		// A cancelled result carries no data and must leave the earlier "8800" untouched.
		capture.setResult(Activity.RESULT_CANCELED);
		capture.finish();
		Ui.returnResult(main, capture);
		assertEquals("8800", mailNo.getText().toString());
	}
}
