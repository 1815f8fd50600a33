/*
 * Exercises feedback sending and the update check against a LogisticsServer, and tearDown stops
 * that server after every test. serve writes the APK bytes to a temp file. It hands that file to
 * the server setup together with a fresh feedback temp file, the given versionCode and the version
 * name 1.1. The tests drive the app only through its screens, menus and dialogs. They then check
 * what the server stored, the toasts shown, the dialogs found by dialogSaying and the
 * lastCheckTime preference.
 */
package com.alibaba.alp.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import logistics.LogisticsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈、检查更新、自动检查更新 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUpdateTest {

	/**
	 * Some tests replace this within the test, so tearDown stops whichever server was started
	 * last.
	 */
	private LogisticsServer server;
	private File feedback;

	/** 服务器上的新版本：versionCode 与 APK 的内容 */
	private void serve(int versionCode, byte[] apkBytes) throws Exception {
		// The test later reads this file to see which feedback arrived.
		feedback = File.createTempFile("feedback", ".txt");
		File apk = File.createTempFile("AliLogistics", ".apk");
		Files.write(apk.toPath(), apkBytes);
		server = Ui.startServer("[]", feedback, apk, versionCode, "1.1");
	}

	@After
	public void tearDown() {
		Ui.stopServer(server);
	}

	@Test
	public void feedbackIsSentOnlyWhenLongerThanFiveCharacters() throws Exception {
		// An empty APK with versionCode 1 is enough here, because no update is taken.
		serve(1, new byte[0]);
		FeedbackActivity screen = openFeedback();
		// The surrounding spaces do not count: the trimmed text has only five characters, so it is
		// refused with the too-short toast. The next text is longer and is sent.
		send(screen, "  12345  ");
		assertEquals(screen.getString(R.string.feedback_too_short_toast), ShadowToast.getTextOfLatestToast());

		send(screen, " 查询很方便，谢谢 ");
		Ui.idleUntil(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.feedback_send_done), ShadowToast.getTextOfLatestToast());
		String stored = new String(Files.readAllBytes(feedback.toPath()), StandardCharsets.UTF_8);
		// Exactly one stored line shows that the refused attempt sent nothing.
		assertEquals(1, stored.split("\n").length);
		// The content is stored with its surrounding spaces, so trimming is used only for the
		// length check.
		assertTrue(stored.contains("\"content\":\" 查询很方便，谢谢 \""));
		assertTrue(stored.contains("\"contact\":\"13800000000\""));
		// The app info is built as alp.android, the version name 1.0 and the version code 1 in
		// parentheses.
		assertTrue(stored.contains("\"appInfo\":\"alp.android-1.0(1)\""));
		assertTrue(stored.contains("\"sysInfo\":\"VERSION[CODENAME: "));
	}

	@Test
	public void feedbackStaysOpenOnRefusalAndNetworkErrorAndCancelCloses() throws Exception {
		server = Ui.startServer("[]");
		FeedbackActivity screen = openFeedback();
		send(screen, "查询很方便，谢谢");
		// With this server the send is refused: the latest dialog closes, no toast is shown and
		// the screen stays open for another try.
		Ui.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());

		// With the server stopped, the send fails as a network error shown in a toast, and the
		// screen still stays open.
		server.stop();
		send(screen, "查询很方便，谢谢");
		Ui.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.feedback_cancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// The build's resource package serves as the new APK, so the download passes the app's
		// package check, which the plain text in the next test fails.
		byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		serve(2, apk);
		MainActivity main = AppStart.launch();
		shadowOf(main).clickMenuItem(R.id.menu_check_update);
		// The offer names both the installed version name and the one the server announces.
		AlertDialog offer = dialogSaying("当前版本 1.0，发现新版本 1.1");
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Starting the install activity is the last step, so waiting for it covers the whole
		// download.
		Ui.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// reduce keeps the last ProgressDialog shown, which is the download progress; its max must
		// equal the APK size in bytes.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).reduce((first, last) -> last).get();
		assertEquals(apk.length, progress.getMax());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at a local file that must hold exactly the bytes that were
		// served.
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void sameVersionSaysNoUpdateOtherPackageFailsAndServerDownOrEmptyAnswerToasts() throws Exception {
		// Serving the same versionCode as the installed 1 yields the no-update answer.
		serve(1, new byte[0]);
		MainActivity main = AppStart.launch();
		shadowOf(main).clickMenuItem(R.id.menu_check_update);
		dialogSaying(main.getString(R.string.no_update_available_tip));
		Ui.stopServer(server);

		// The body is not a package: the download completes, but installing fails with the
		// install-failed toast.
		serve(2, "not a package".getBytes(StandardCharsets.UTF_8));
		shadowOf(main).clickMenuItem(R.id.menu_check_update);
		dialogSaying("发现新版本").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(main.getString(R.string.install_failed), ShadowToast.getTextOfLatestToast());

		// This stops the server directly; tearDown later stops the one started below.
		server.stop();
		shadowOf(main).clickMenuItem(R.id.menu_check_update);
		Ui.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		// 服务器回答为空：“正在检查更新”关闭，并提示
		server = Ui.startServer("[]");
		shadowOf(main).clickMenuItem(R.id.menu_check_update);
		Ui.idleUntil(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void autoCheckRunsOnWifiOnlyWhenSetAndOnceTheIntervalHasPassed() throws Exception {
		serve(2, new byte[0]);
		Context app = RuntimeEnvironment.getApplication();
		AppStart.launch();
		// Without Wi-Fi the launch does not check, so the stored time stays at its default of 0.
		assertEquals(0, lastCheckTime());

		// Once the active network is connected Wi-Fi, the next launch checks, finds versionCode 2,
		// offers it and records the check time.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		AppStart.launch();
		dialogSaying("发现新版本");
		long checked = lastCheckTime();
		assertTrue(checked > 0);

		// A launch right after that falls inside the interval, so no check runs and the stored
		// time does not change.
		AppStart.launch();
		assertEquals(checked, lastCheckTime());

		// Resetting the time to 0 and the interval to -1 turns auto checking off, so the next
		// launch leaves the time at 0.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastCheckTime", 0)
				.putString(SettingsPreferenceActivity.KEY_AUTO_CHECK_INTERVAL_DAYS, "-1").commit();
		AppStart.launch();
		assertEquals(0, lastCheckTime());

		Ui.stopServer(server);
		// With the same versionCode the check runs and stores a time but must show no dialog.
		serve(1, new byte[0]);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(SettingsPreferenceActivity.KEY_AUTO_CHECK_INTERVAL_DAYS, "7").commit();
		int dialogs = ShadowDialog.getShownDialogs().size();
		AppStart.launch();
		// After the time is written, the short sleep and the final drain give any dialog that the
		// check might show time to appear before the count is compared.
		Ui.idleUntil(() -> lastCheckTime() > 0);
		Thread.sleep(200);
		Ui.idleUntil(() -> true);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	private static long lastCheckTime() {
		// The default shared preferences return 0 while no check has been recorded.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("lastCheckTime", 0);
	}

	private static FeedbackActivity openFeedback() {
		// Every call launches a fresh main screen before opening feedback from the menu.
		MainActivity main = AppStart.launch();
		shadowOf(main).clickMenuItem(R.id.menu_feedback);
		return Ui.startNext(main);
	}

	private static void send(FeedbackActivity screen, String content) {
		((TextView) screen.findViewById(R.id.edit_feedback_content)).setText(content);
		((TextView) screen.findViewById(R.id.edit_contact)).setText("13800000000");
		// The contact is always the same, and only the content changes between calls.
		screen.findViewById(R.id.feedback_ok).performClick();
	}

	/** 等到一个显示着的、消息含 text 的对话框 */
	private static AlertDialog dialogSaying(String text) {
		// A one-element array lets the lambda hand back the dialog it found. The loop keeps the
		// last match and skips hidden dialogs and progress dialogs, which are AlertDialogs too. It
		// matches on a substring of the message; String.valueOf turns a null message into "null".
		AlertDialog[] found = new AlertDialog[1];
		Ui.idleUntil(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
						&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
					found[0] = (AlertDialog) dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
