package com.alibaba.alp.android.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 测试用：等后台线程的结果回到主线程；启动前一个界面发出的 Intent */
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
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
