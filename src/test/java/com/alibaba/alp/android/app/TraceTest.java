/*
 * Robolectric tests that drive the history screen (MainActivity) and the trace screen
 * (TraceDetailActivity) against a local LogisticsServer, plus direct checks on the application's
 * TraceDao. Each test gets a fresh server fed with SHIPMENTS before any activity starts, because
 * starting it also points the JVM's HTTP proxy at it. The search helper types into the main
 * screen, clicks search and starts the Intent that click sent. The save helper writes traces
 * straight through the DAO to set up history. Ui.idleUntil runs the main looper until background
 * results have reached the screens, and returnResult hands a finished detail screen's result back
 * to the main screen.
 */
package com.alibaba.alp.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alp.android.dao.TraceDao;
import com.alibaba.alp.android.pojo.TraceDetail;
import com.alibaba.alp.android.pojo.TraceStep;
import com.alibaba.alp.android.util.CorpsUtil;

import java.util.ArrayList;
import java.util.List;

import logistics.LogisticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** 查询、历史、清空、详情操作，以及它们所依赖的 TraceDao 规则 */
@RunWith(RobolectricTestRunner.class)
public class TraceTest {

	/**
	 * Only SF waybill 1023 is known, with three steps oldest first, so "已签收" at 2012-05-03 16:30
	 * is the latest step; any other courier and number gets status "0" from the server.
	 */
	private static final String SHIPMENTS = "[{\"c\":\"SF\",\"m\":\"1023\",\"steps\":["
			+ "{\"t\":\"2012-05-02 09:12\",\"r\":\"已收件\"},{\"t\":\"2012-05-02 21:40\",\"r\":\"运输中\"},"
			+ "{\"t\":\"2012-05-03 16:30\",\"r\":\"已签收\"}]}]";

	/**
	 * Replaced in serverDownShowsNetworkError; tearDown stops whichever server the field holds at
	 * the end.
	 */
	private LogisticsServer server;
	/**
	 * The application's own DAO, so the tests can check what the screens stored and can set up
	 * history the screens then read.
	 */
	private TraceDao dao;

	@Before
	public void setUp() {
		// Must run before any activity is launched, since starting the server is what sets
		// http.proxyHost and http.proxyPort.
		server = Ui.startServer(SHIPMENTS);
		dao = ((AlpApplication) RuntimeEnvironment.getApplication()).getTraceDao();
		// save() looks courier codes up through CorpsUtil.getCorpByCode, so it needs this before
		// the first save.
		CorpsUtil.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Also clears the proxy properties, so no request from a later test reaches this port.
		Ui.stopServer(server);
	}

	@Test
	public void searchShowsStepsSavesTraceAndHeadsHistory() {
		MainActivity main = AppStart.launch();
		TraceDetailActivity detail = search(main, "顺丰速运", "1023");
		// The steps adapter is only set once the background query has answered, so waiting for it
		// means the query is done.
		Ui.idleUntil(() -> detail.getListAdapter() != null);

		assertEquals("顺丰速运", text(detail, R.id.txt_corp));
		assertEquals("1023", text(detail, R.id.txt_mail_no));
		assertEquals("已签收", text(detail, R.id.txt_latest_info));
		assertEquals("2012-05-03 16:30", text(detail, R.id.txt_latest_info_time));
		ListAdapter steps = detail.getListAdapter();
		assertEquals(3, steps.getCount());
		int blue = detail.getResources().getColor(R.color.text_color_link_blue);
		// Of the three rows only row 2, the last, has its time in link blue; row 1 must have some
		// other colour.
		assertEquals(blue, stepTimeColor(detail, 2));
		assertFalse(blue == stepTimeColor(detail, 1));
		// The search result was stored with all three steps, not just shown.
		assertEquals(3, dao.findByCorpCodeAndMailNo("SF", "1023").getSteps().size());

		detail.finish();
		// The result goes back to the main screen only through returnResult, and the history then
		// reloads to one entry.
		Ui.returnResult(main, detail);
		Ui.idleUntil(() -> main.getListAdapter().getCount() == 1);
		assertEquals("1023", ((TraceDetail) main.getListAdapter().getItem(0)).getMailNo());
	}

	@Test
	public void unknownWaybillIsSavedOnlyWhileTheSettingAllows() {
		MainActivity main = AppStart.launch();
		TraceDetailActivity detail = search(main, "顺丰速运", "999");
		// The server answers status "0" for 999, yet with the default setting the trace is still
		// stored, giving one row.
		Ui.idleUntil(() -> dao.countAll() == 1);
		assertEquals(detail.getString(R.string.no_trace_info), ShadowToast.getTextOfLatestToast());

		// commit() writes at once, so the next search already sees the setting turned off.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean(SettingsPreferenceActivity.KEY_SAVE_TRACE_EVEN_IF_NOT_FOUND, false).commit();
		TraceDetailActivity unsaved = search(main, "顺丰速运", "998");
		// Waits on the second toast rather than on the row count, because the count must stay at
		// 1.
		Ui.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(1, dao.countAll());
		// Nothing was stored for 998, so delete and remark editing have nothing to act on and stay
		// disabled.
		Menu menu = optionsMenu(unsaved);
		assertFalse(menu.findItem(R.id.menu_delete).isEnabled());
		assertFalse(menu.findItem(R.id.menu_edit_remark).isEnabled());
	}

	@Test
	public void serverDownShowsNetworkError() {
		// Starting and stopping a new server leaves the proxy properties set to a port nobody
		// listens on, so the request fails to connect.
		Ui.stopServer(server);
		server = Ui.startServer("[]");
		server.stop();
		MainActivity main = AppStart.launch();
		TraceDetailActivity detail = search(main, "顺丰速运", "1023");
		Ui.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(detail.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invalidInputShowsToastAndOpensNothing() {
		MainActivity main = AppStart.launch();
		// Each row holds courier text, waybill number and the string resource name of the expected
		// toast: a blank courier counts as empty, and "顺丰" matches no courier name.
		String[][] inputs = { { " ", "1023", "corp_is_empty" }, { "顺丰", "1023", "no_corp_found" },
				{ "顺丰速运", "", "mail_no_is_empty" } };
		for (String[] input : inputs) {
			((TextView) main.findViewById(R.id.edit_corp)).setText(input[0]);
			((TextView) main.findViewById(R.id.edit_mail_no)).setText(input[1]);
			main.findViewById(R.id.btn_search).performClick();
			// Turns the resource name into its id at run time so the table can hold plain names.
			int id = main.getResources().getIdentifier(input[2], "string", main.getPackageName());
			assertEquals(main.getString(id), ShadowToast.getTextOfLatestToast());
		}
		// None of the three invalid searches started a screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void historyListsNewestFirstAndOpensStoredDetail() {
		save("YTO", "1", "送到前台", step("2012-05-01 10:00", "已揽收"));
		// Saved after the YTO trace, so STO "2" is the newest and is listed first.
		save("STO", "2", null, step("2012-05-02 10:00", "已揽收"), step("2012-05-03 11:00", "派件中"));
		MainActivity main = AppStart.launch();
		Ui.idleUntil(() -> main.getListAdapter() != null);
		// The courier field is filled with the name of the newest trace's courier.
		assertEquals("申通快递", ((TextView) main.findViewById(R.id.edit_corp)).getText().toString());

		ListView list = main.getListView();
		View first = main.getListAdapter().getView(0, null, list);
		assertEquals("1", text(first, R.id.txt_list_seq));
		assertEquals("申通快递", text(first, R.id.txt_corp));
		assertEquals("2", text(first, R.id.txt_mail_no));
		// A null remark shows as "无备注" in italics; a set remark, as on row 1, shows as its text.
		assertEquals("无备注", text(first, R.id.txt_remark));
		assertEquals(Typeface.ITALIC, ((TextView) first.findViewById(R.id.txt_remark)).getTypeface().getStyle());
		// The list shows the time of the trace's last step, here the second of two.
		assertEquals("2012-05-03 11:00", text(first, R.id.txt_latest_info_time));
		assertEquals("送到前台", text(main.getListAdapter().getView(1, null, list), R.id.txt_remark));

		list.performItemClick(first, 0, 0);
		TraceDetailActivity detail = Ui.startNext(main);
		// The detail shows the stored steps; "派件中" is the later of the two saved steps.
		assertEquals("派件中", text(detail, R.id.txt_latest_info));
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void historyContextMenuDeletesAndCopies() {
		save("YTO", "1", null);
		save("STO", "2", null);
		MainActivity main = AppStart.launch();
		// getChildAt needs both rows laid out as children, not just present in the adapter.
		Ui.idleUntil(() -> main.getListAdapter() != null && main.getListView().getChildCount() == 2);

		// Newest first, so child 1 is YTO "1"; item 3 copies its waybill number.
		contextMenu(main.getListView().getChildAt(1), 3);
		assertEquals("1", clipboard(main));
		// Item 2 on child 0 deletes STO "2", leaving only "1".
		contextMenu(main.getListView().getChildAt(0), 2);
		Ui.idleUntil(() -> main.getListAdapter().getCount() == 1);
		assertEquals(1, dao.countAll());
		assertEquals("1", ((TraceDetail) main.getListAdapter().getItem(0)).getMailNo());
	}

	@Test
	public void clearIsDisabledWhileEmptyAndEmptiesHistoryOnOk() {
		// 菜单在历史读完之前打开
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask jobs are queued in loads instead of run, so the menu below is built while the
		// history is still unread.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		MainActivity main = AppStart.launch();
		assertFalse(optionsMenu(main).findItem(R.id.menu_clear).isEnabled());
		// Restores the normal executor, then runs the held history load by hand.
		ShadowPausedAsyncTask.overrideExecutor(null);
		loads.forEach(Runnable::run);
		Ui.idleUntil(() -> main.getListAdapter() != null);
		// Still disabled after loading, since the history is empty.
		assertFalse(optionsMenu(main).findItem(R.id.menu_clear).isEnabled());

		TraceDetailActivity detail = search(main, "顺丰速运", "1023");
		Ui.idleUntil(() -> detail.getListAdapter() != null);
		Ui.returnResult(main, detail);
		Ui.idleUntil(() -> main.getListAdapter().getCount() == 1);
		// One stored trace is enough to enable clearing.
		assertTrue(optionsMenu(main).findItem(R.id.menu_clear).isEnabled());
		shadowOf(main).clickMenuItem(R.id.menu_clear);
		// Clearing only happens after OK is pressed in the confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idleUntil(() -> main.getListAdapter().isEmpty());
		assertEquals(0, dao.countAll());
	}

	@Test
	public void detailRefreshesEditsRemarkAndDeletes() throws Exception {
		// Stored without steps, so the three rows seen after the refresh can only come from the
		// server.
		save("SF", "1023", null);
		MainActivity main = AppStart.launch();
		Ui.idleUntil(() -> main.getListAdapter() != null && main.getListAdapter().getCount() == 1);
		main.getListView().performItemClick(null, 0, 0);
		TraceDetailActivity detail = Ui.startNext(main);

		detail.findViewById(R.id.btn_title_right).performClick();
		Ui.idleUntil(() -> detail.getListAdapter() != null);
		assertEquals(3, detail.getListAdapter().getCount());

		detail.findViewById(R.id.btn_edit_remark).performClick();
		AlertDialog remarkDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) remarkDialog.findViewById(R.id.edit_remark)).setText("  放门卫  ");
		remarkDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idleUntil(() -> "放门卫".equals(text(detail, R.id.txt_remark)));
		assertEquals("放门卫", dao.findByCorpCodeAndMailNo("SF", "1023").getRemark());
		// The new remark also reaches the history row once the result is handed back.
		Ui.returnResult(main, detail);
		Ui.idleUntil(() -> "放门卫".equals(((TraceDetail) main.getListAdapter().getItem(0)).getRemark()));

		Menu menu = optionsMenu(detail);
		assertTrue(menu.findItem(R.id.menu_delete).isEnabled());
		shadowOf(detail).clickMenuItem(R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A confirmed delete finishes the detail screen and removes the stored trace.
		Ui.idleUntil(() -> detail.isFinishing());
		assertEquals(0, dao.countAll());
		Ui.returnResult(main, detail);
		Ui.idleUntil(() -> main.getListAdapter().isEmpty());
	}

	@Test
	public void detailCopiesAndCallsTheCorp() {
		save("SF", "1023", null);
		save("STO", "2", null);
		save("FAST", "3", null);
		MainActivity main = AppStart.launch();
		Ui.idleUntil(() -> main.getListAdapter() != null && main.getListAdapter().getCount() == 3);

		// Newest first: position 2 is SF, 1 is STO and 0 is FAST.
		main.getListView().performItemClick(null, 2, 0);
		TraceDetailActivity sf = Ui.startNext(main);
		View header = sf.findViewById(R.id.view_trace_detail);
		// Item 2 of the header's long-press menu copies the waybill number.
		contextMenu(header, 2);
		assertEquals("1023", clipboard(sf));
		sf.findViewById(R.id.btn_call_phone).performClick();
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// For SF a chooser of two numbers appears, and the second one is dialled.
		assertEquals(2, chooser.getItems().length);
		chooser.clickOnItem(1);
		assertEquals("tel:4008111111", dialled(sf));

		main.getListView().performItemClick(null, 1, 0);
		TraceDetailActivity sto = Ui.startNext(main);
		sto.findViewById(R.id.btn_call_phone).performClick();
		// For STO the number is dialled straight after the click, with no chooser in between.
		assertEquals("tel:95543", dialled(sto));

		main.getListView().performItemClick(null, 0, 0);
		TraceDetailActivity fast = Ui.startNext(main);
		// FAST has no number to call, so the call area is hidden.
		assertEquals(View.GONE, fast.findViewById(R.id.view_call_phone).getVisibility());
	}

	@Test
	public void daoReplacesStepsOnResaveAndEvictsTheOldest() {
		// Cap of two stored traces for the eviction steps below.
		dao.setMaxTraceNum(2);
		TraceDetail first = save("SF", "1", null, step("t1", "a"), step("t2", "b"));
		long firstId = first.getId();
		// Saving the same courier and number again keeps the row and its id but replaces the two
		// steps with the one new step.
		save("SF", "1", null, step("t3", "c"));
		assertEquals(1, dao.countAll());
		assertEquals(firstId, dao.findByCorpCodeAndMailNo("SF", "1").getId());
		assertEquals("c", dao.findByCorpCodeAndMailNo("SF", "1").getLatestStep().getR());
		assertEquals(1, dao.listStepByTraceId(firstId).size());

		save("STO", "2", null);
		// A third distinct trace goes over the cap of 2, so the oldest, SF "1", is removed
		// together with its steps.
		save("YTO", "3", null);
		assertEquals(2, dao.countAll());
		assertNull(dao.findByCorpCodeAndMailNo("SF", "1"));
		assertTrue(dao.listStepByTraceId(firstId).isEmpty());

		dao.setMaxTraceNum(1);
		// After lowering the cap to 1, trimming keeps only the newest trace, "3".
		dao.deleteToMatchMaxTraceNum();
		assertEquals("3", dao.listAll().get(0).getMailNo());
		assertEquals(1, dao.countAll());

		TraceDetail last = dao.listAll().get(0);
		save("YTO", "3", null, step("t4", "d"));
		// Deleting by id also removes the steps just saved for that trace.
		dao.deleteById(last.getId());
		assertEquals(0, dao.countAll());
		assertTrue(dao.listStepByTraceId(last.getId()).isEmpty());
	}

	/**
	 * Returns the screen started by the Intent the search click sent; if validation fails no
	 * Intent is sent.
	 */
	private static TraceDetailActivity search(MainActivity main, String corp, String mailNo) {
		((TextView) main.findViewById(R.id.edit_corp)).setText(corp);
		((TextView) main.findViewById(R.id.edit_mail_no)).setText(mailNo);
		main.findViewById(R.id.btn_search).performClick();
		return Ui.startNext(main);
	}

	/** 每次保存前让时钟走一会儿，保存时间各不相同 */
	private TraceDetail save(String corpCode, String mailNo, String remark, TraceStep... steps) {
		// Runs the looper once so UI work still pending lands before this save.
		Ui.idleUntil(() -> true);
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		TraceDetail trace = new TraceDetail(CorpsUtil.getCorpByCode(corpCode), mailNo);
		trace.setRemark(remark);
		// Wrapped in an ArrayList because List.of gives an unmodifiable list.
		trace.setSteps(new ArrayList<TraceStep>(List.of(steps)));
		dao.save(trace);
		return trace;
	}

	private static TraceStep step(String time, String info) {
		TraceStep step = new TraceStep();
		step.setT(time);
		step.setR(info);
		return step;
	}

	private static int stepTimeColor(TraceDetailActivity detail, int position) {
		View row = detail.getListAdapter().getView(position, null, detail.getListView());
		return ((TextView) row.findViewById(R.id.txt_step_time)).getCurrentTextColor();
	}

	/** 长按 view，在弹出的菜单里点第 item 项（从 1 数） */
	private static void contextMenu(View view, int item) {
		// Rows of a ListView open their menu through the list, other views by a long click; either
		// call must report that it handled the event.
		assertTrue(view.getParent() instanceof ListView ? ((ListView) view.getParent()).showContextMenuForChild(view)
				: view.performLongClick());
		// Turns the 1-based item into the 0-based index the dialog shadow takes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item - 1);
		Ui.idleUntil(() -> true);
	}

	private static Menu optionsMenu(android.app.Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Creates and then prepares the menu, so the enabled states set in onPrepareOptionsMenu
		// are applied without showing anything.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static String clipboard(Context context) {
		return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private static String dialled(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The call button must only open the dialer, never place the call.
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		return intent.getDataString();
	}

	private static String text(android.app.Activity activity, int id) {
		// Searches the whole window, so views outside the content view are found as well.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
