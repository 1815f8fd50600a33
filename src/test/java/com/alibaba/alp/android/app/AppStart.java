/*
 * launch looks up the package's launcher intent, starts that screen through start, and advances
 * the main looper past the splash delay. It then starts the activity the splash asked for and
 * returns it as MainActivity; the other tests use this as their common way in. The start test lays
 * the main window out at 480x800, walks the view tree with printTexts, draws the window into a
 * bitmap and writes it as a PNG.
 */
package com.alibaba.alp.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 宿主：像手机桌面那样启动应用（Robolectric 里），打印首页上的文字并截图到 target/main-screen.png。
 * The host's part only: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** 点击桌面图标：启动清单中的 LAUNCHER 界面，等闪屏的 2 秒过去，再启动它打开的界面 */
	public static MainActivity launch() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = start(launcher);
		// idleFor runs every main-looper task that falls due within 2000 ms. LaunchAndExitTest
		// shows that nothing has been started at 1900 ms, so a shorter wait would leave
		// getNextStartedActivity returning null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The cast fails if the splash opens any activity other than MainActivity.
		return (MainActivity) start(shadowOf(splash).getNextStartedActivity());
	}

	/** 像系统那样启动 intent 所指的界面：创建、显示并给它窗口焦点 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			// The intent needs an explicit component: getComponent() returning null would throw a
			// NullPointerException here.
			Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start, post-create, resume and visible.
			// windowFocusChanged(true) then reports window focus the way a real window gets it.
			T activity = Robolectric.buildActivity(activityClass, intent).setup().windowFocusChanged(true).get();
			// 让出一帧，界面完成布局
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return activity;
		} catch (ClassNotFoundException e) {
			// Wraps the checked exception, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		View root = main.getWindow().getDecorView();
		printTexts(root);
		// Measuring and laying out the decor view at exactly 480x800 before drawing makes the
		// layout match the bitmap, whatever screen size is emulated.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Views that are invisible or gone are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView prints its hint in brackets instead: an empty field with hint h
			// prints [h], and a null hint prints [null].
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth-first in child order, so the output follows the order of
			// the layout.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
