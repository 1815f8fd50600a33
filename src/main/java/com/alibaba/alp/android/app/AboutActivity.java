/*
 * Shows the About screen, filling the version line with the app's version name and letting two
 * text views respond to taps on their links.
 */
package com.alibaba.alp.android.app;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alibaba.alp.android.template.AbstractActivity;
import com.alibaba.alp.android.util.UpdateUtil;

public class AboutActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		TextView txtVersion = (TextView) findViewById(R.id.txt_about_version);
		// The about_version string is formatted with the version name as its only argument.
		txtVersion.setText(getString(R.string.about_version, UpdateUtil.getVersionName(this)));
		
		//让文本中的链接可以点击
		TextView txtContactAuthor = (TextView) findViewById(R.id.txt_contact_author);
		TextView txtOfficialWeibo = (TextView) findViewById(R.id.txt_official_weibo);
		txtContactAuthor.setMovementMethod(LinkMovementMethod.getInstance());
		txtOfficialWeibo.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
