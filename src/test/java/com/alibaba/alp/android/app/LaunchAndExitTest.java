/*
 * Checks the splash timing and how the splash handles the back key. Also checks the two ways to
 * leave the main screen: the back key, which asks for confirmation first, and the exit menu, which
 * finishes at once. The splash test builds SplashActivity straight from the launcher intent
 * instead of calling AppStart.launch, so it can step the clock itself.
 */
package com.alibaba.alp.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 启动、退出 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndExitTest {

	@Test
	public void splashOpensMainAfterTwoSecondsAndIgnoresBack() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.alibaba.alp.android.app");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

		// Back pressed on the splash is ignored: 1900 ms later it has neither finished nor started
		// anything.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The launcher intent resolves to SplashActivity, which is why AppStart.launch starts with
		// the splash.
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		// At 1900 ms nothing has started yet. The next 100 ms reach 2000 ms, when MainActivity
		// starts and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backOnMainAsksAndOkFinishes() {
		MainActivity main = AppStart.launch();
		// Only ACTION_DOWN is sent, and the confirm dialog must already be showing after it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs the work posted by the button click before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitMenuFinishes() {
		MainActivity main = AppStart.launch();
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		// The exit menu finishes at once, without any dialog.
		assertTrue(main.isFinishing());
	}
}
