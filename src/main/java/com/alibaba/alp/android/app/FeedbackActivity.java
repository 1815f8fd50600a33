/*
 * Collects feedback text and an optional contact, rejects text whose trimmed length is 5 or less,
 * and posts it in the background together with app and device descriptions. FeedbackTask shows a
 * cancellable progress dialog and runs saveViaHttp off the UI thread. It reports errors as a toast
 * through progress updates, and on success shows a toast and finishes the activity. A send counts
 * as successful when the response text contains "true". The cancel button finishes the screen with
 * RESULT_OK.
 */
package com.alibaba.alp.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.alp.android.template.AbstractActivity;
import com.alibaba.alp.android.util.ActivityUtil;
import com.alibaba.alp.android.util.Constants;
import com.alibaba.alp.android.util.HttpClientUtil;
import com.alibaba.alp.android.util.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends AbstractActivity {

	private static final String	TAG	= FeedbackActivity.class.getSimpleName();
	
	private static final String POST_FEEDBACK_URL = "http://logistics.example/order/mobile/mobile_feed_back.do";
	
	private EditText editFeedbackContent;
	private EditText editContact;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setTitle(R.string.main_title);
		
		editFeedbackContent = (EditText) findViewById(R.id.edit_feedback_content);
		editContact = (EditText) findViewById(R.id.edit_contact);
		
		Button okButton = (Button) findViewById(R.id.feedback_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String content = editFeedbackContent.getText().toString();
				String contact = editContact.getText().toString();
				
				// Trimmed length is checked, so "hello" (5) is rejected and "hello!" (6) is sent.
				if(content == null || content.trim().length() <= 5){
					ActivityUtil.makeTextCenter(FeedbackActivity.this, R.string.feedback_too_short_toast);
					return;
				}
				
				// The argument order here must match doInBackground, which reads content from
				// params[0] and contact from params[1].
				new FeedbackTask().execute(content, contact);
			}
		});
		
		Button cancelButton = (Button) findViewById(R.id.feedback_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
				FeedbackActivity.this.finish();
			}
		});
	}
	
	private class FeedbackTask extends AsyncTask<String, String, Boolean>{
		ProgressDialog pd;
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean sent;
			try {
				// Any exception, network or otherwise, ends up as a false result.
				sent = saveViaHttp(params[0], params[1]);
			} catch (Exception e) {
				String message = getString(R.string.network_error);
				Log.e(TAG, message, e);
				// The toast cannot be shown from the background thread, so the message goes
				// through onProgressUpdate, which runs on the UI thread.
				publishProgress(message);
				sent = false;
			}
			return sent;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(FeedbackActivity.this);
			pd.setMessage(getText(R.string.wait_searching));
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, and AsyncTask then skips
					// onPostExecute.
					cancel(true);
				}
			});
			pd.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the activity stays open so the user can retry; the dialog is dismissed
			// either way.
			if(result){
				ActivityUtil.makeTextCenter(FeedbackActivity.this, R.string.feedback_send_done);
				finish();
			}
			pd.dismiss();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if(values != null && values.length > 0){
				ActivityUtil.makeTextCenter(FeedbackActivity.this, values[0]);
			}
		}
	}
	
	private boolean saveViaHttp(String content, String contact) throws Exception {	
		Context context = getApplicationContext();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add( new BasicNameValuePair(Constants.FEEDBACK_CONTENT_KEY, content));
		
		params.add( new BasicNameValuePair(Constants.FEEDBACK_APPINFO_KEY, getAppInfo(context)));
		
		params.add( new BasicNameValuePair(Constants.FEEDBACK_SYSINFO_KEY, getSysInfo(context)));
		
		params.add(new BasicNameValuePair(Constants.FEEDBACK_CONTACT_KEY, contact));
		
		params.add(new BasicNameValuePair(Constants.FEEDBACK_MOBILE_KEY, ""));
		params.add(new BasicNameValuePair(Constants.FEEDBACK_USERID_KEY, ""));
		
		String returnValue = HttpClientUtil.post(POST_FEEDBACK_URL, params);
		
		// A null response gives false; any response containing the substring "true" counts as
		// success.
		return returnValue != null && returnValue.contains("true");
	}
	
	private String getSysInfo(Context context) {
		// Produces one line of the form "VERSION[...] HARDWARE[...]" with the fields below.
		StringBuffer buf = new StringBuffer();		
		buf.append("VERSION[");
		buf.append("CODENAME: " + Build.VERSION.CODENAME);
		buf.append(", RELEASE: " + Build.VERSION.RELEASE);
		buf.append(", SDK: " + Build.VERSION.SDK);
		buf.append(", SDK_INT: " + Build.VERSION.SDK_INT);	
		buf.append("] ");
		
		buf.append("HARDWARE[");
		buf.append("BRAND: " + Build.BRAND);
		buf.append(", DEVICE: " + Build.DEVICE);
		buf.append(", DISPLAY: " + Build.DISPLAY);
		buf.append(", PRODUCT: " + Build.PRODUCT);
		buf.append(", MODEL: " + Build.MODEL);		
		buf.append(", MANUFACTURER: " + Build.MANUFACTURER);	
		buf.append("]");
		return buf.toString();
	}
	
	private String getAppInfo(Context context) {
		// With version name 1.2 and code 5 this gives THIS_APP_NAME followed by "-1.2(5)".
		return new StringBuffer()
			.append(Constants.THIS_APP_NAME)
			.append("-")
			.append(UpdateUtil.getVersionName(context))
			.append("(")
			.append(UpdateUtil.getVersionCode(context))
			.append(")")
			.toString();
	}
}
