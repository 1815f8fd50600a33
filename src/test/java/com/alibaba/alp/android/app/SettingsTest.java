/*
 * Checks the trace-history limit, the auto-check settings and the about screen. Before each test,
 * six SF traces with mail numbers 1 to 6 are stored through the application's TraceDao. Main is
 * then launched, and settings is opened from its menu. click finds a preference's row in the
 * settings ListView by identity and clicks it. choose also picks the value's item in the dialog
 * that opens.
 */
package com.alibaba.alp.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alp.android.dao.TraceDao;
import com.alibaba.alp.android.pojo.TraceDetail;
import com.alibaba.alp.android.util.CorpsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 设置、关于 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private TraceDao dao;
	private MainActivity main;
	private SettingsPreferenceActivity settings;

	@Before
	public void openSettingsWithSixTraces() throws Exception {
		dao = ((AlpApplication) RuntimeEnvironment.getApplication()).getTraceDao();
		// getCorpByCode is used before any screen has started, so CorpsUtil is initialized here
		// first.
		CorpsUtil.init(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 6; i++) {
			dao.save(new TraceDetail(CorpsUtil.getCorpByCode("SF"), String.valueOf(i)));
			// The pauses space the saves apart, so mail number 1 is the oldest, which is the one
			// the shrink test expects to be deleted.
			Thread.sleep(5);
		}
		main = AppStart.launch();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		settings = Ui.startNext(main);
	}

	@Test
	public void shrinkingBelowStoredTracesAsksThenDeletesTheOldest() {
		ListPreference limit = (ListPreference) settings.findPreference("maxTraceHistoryNum");
		// The default limit is 20.
		assertEquals("当前：20条", limit.getSummary().toString());
		choose(limit, "5");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Declining keeps the limit at 20 and all six traces.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.idleUntil(() -> !confirm.isShowing());
		assertEquals("20", limit.getValue());
		assertEquals(6, dao.countAll());

		choose(limit, "5");
		// Accepting stores 5 and deletes the oldest trace, leaving five. Main's history list and
		// its label follow the new limit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idleUntil(() -> main.getListAdapter().getCount() == 5);
		assertEquals(5, SettingsPreferenceActivity.getMaxTraceHistoryNum(main));
		assertEquals(5, dao.countAll());
		assertNull(dao.findByCorpCodeAndMailNo("SF", "1"));
		assertEquals("查询历史（最多保存5条）",
				((TextView) main.findViewById(R.id.txt_search_history_label)).getText().toString());
	}

	@Test
	public void growingOrStayingAboveStoredTracesAsksNothing() {
		ListPreference limit = (ListPreference) settings.findPreference("maxTraceHistoryNum");
		// Both 50 and 10 stay at or above the six stored traces, so no confirm dialog is shown.
		choose(limit, "50");
		choose(limit, "10");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		assertEquals(10, SettingsPreferenceActivity.getMaxTraceHistoryNum(settings));
		assertEquals(6, dao.countAll());
	}

	@Test
	public void aboutEntryOpensAboutWithVersionAndLinks() {
		click(settings.findPreference("autoCheckIntervalDays"));
		// Item 4 of the interval list stores -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Ui.idleUntil(() -> SettingsPreferenceActivity.getAutoCheckIntervalDays(settings) == -1);
		// One click turns the Wi-Fi-only option off, from its default of on.
		click(settings.getPreferenceScreen().findPreference("autoCheckUpdateWifiOnly"));
		assertFalse(SettingsPreferenceActivity.autoCheckUpdateWifiOnly(settings));

		ListView list = settings.getListView();
		// The about entry is found by its title among the list rows.
		for (int i = 0; i < list.getCount(); i++) {
			Preference p = (Preference) list.getItemAtPosition(i);
			if ("关于".equals(String.valueOf(p.getTitle()))) {
				click(p);
			}
		}
		AboutActivity about = Ui.startNext(settings);
		assertEquals("物流跟踪", ((TextView) about.findViewById(R.id.txt_about_app_name)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());
		TextView weibo = (TextView) about.findViewById(R.id.txt_official_weibo);
		assertTrue(weibo.getMovementMethod() instanceof LinkMovementMethod);
		// Clicking the first URLSpan in the text must start an ACTION_VIEW intent for its URL.
		URLSpan[] links = ((Spanned) weibo.getText()).getSpans(0, weibo.length(), URLSpan.class);
		links[0].onClick(weibo);
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://weibo.logistics.example/", view.getDataString());
	}

	/** 像用户那样点设置列表中的一项 */
	private void click(Preference preference) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are compared by identity. performItemClick uses the position as the id as well.
			if (list.getItemAtPosition(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
		// Drains the looper with a condition that is already true.
		Ui.idleUntil(() -> true);
	}

	/** 点开列表设置，选中 value 那一项 */
	private void choose(ListPreference preference, String value) {
		click(preference);
		// The dialog's items follow the preference's entry order, so the value's index is the row
		// to click.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(preference.findIndexOfValue(value));
		Ui.idleUntil(() -> true);
	}
}
