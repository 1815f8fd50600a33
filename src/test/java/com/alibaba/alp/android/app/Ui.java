/*
 * Helpers shared by the UI tests for waiting, screen changes and the server. idleUntil advances
 * the main looper in small steps until a condition holds or ten seconds pass. startNext and
 * returnResult stand in for the system by starting the next Intent an activity sent and by
 * delivering a child's result to its parent. startServer and stopServer run a LogisticsServer and
 * set or clear the JVM proxy properties that send the app's HTTP requests to it.
 */
package com.alibaba.alp.android.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import logistics.LogisticsServer;

/** 测试用：等后台线程的结果回到主线程；启动前一个界面发出的 Intent；启动服务器替身 */
final class Ui {

	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// 模拟时钟随真实时间前进，界面的绘制帧和延时消息才会执行
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// A real pause lets background threads finish their work before the next check.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 启动 from 发出的下一个 Intent 所指的界面 */
	static <T extends Activity> T startNext(Activity from) {
		return AppStart.start(shadowOf(from).getNextStartedActivity());
	}

	/** child 结束后，把它的结果交回 parent，如同系统所做 */
	static void returnResult(Activity parent, Activity child) {
		// The result code and data are read from the child's shadow; idling then runs the parent's
		// follow-up work.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在本机启动物流服务器替身，用 JVM 的代理设置把应用的请求引向它 */
	static LogisticsServer startServer(String shipmentsJson) {
		return startServer(shipmentsJson, null, null, 0, null);
	}

	static LogisticsServer startServer(String shipmentsJson, File feedback, File apk, int versionCode, String versionName) {
		try {
			// The server reads its shipments from a file, so the JSON goes into a temporary one.
			File shipments = File.createTempFile("shipments", ".json");
			shipments.deleteOnExit();
			Files.write(shipments.toPath(), shipmentsJson.getBytes(StandardCharsets.UTF_8));
			// Port 0 lets the system choose a free port; getPort then gives the one in use.
			LogisticsServer server = new LogisticsServer(0, shipments, feedback, apk, versionCode, versionName).start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void stopServer(LogisticsServer server) {
		server.stop();
		// Cleared so a later test without a server cannot reach this stale port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
