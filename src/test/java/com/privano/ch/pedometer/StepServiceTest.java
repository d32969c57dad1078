/*
 * Robolectric tests of StepService and the check-move alarm that MyReceiver handles. Each test
 * starts as a fresh process through Pedo.device, with a home launcher registered. The test
 * launches the app, builds the service from the start intent the app recorded, and walks with
 * synthetic sensor events. It then turns the screen off and inspects the alarm, wake lock and
 * notification. Alarm delays are measured against SystemClock.uptimeMillis(), which Pedo moves
 * together with the app's clock.
 */
package com.privano.ch.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.privano.ch.AppDriver;
import com.privano.ch.MyReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

/** The step service and the check-move alarm, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.privano.ch.pedometer")
public class StepServiceTest {

	/**
	 * Pedo.ctx() is the application context through AppDriver, so the alarm manager read here is
	 * the one the app schedules on.
	 */
	private final Context ctx = Pedo.ctx();
	// the app's clock: System.currentTimeMillis() in the (instrumented) pedometer package
	private final AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

	@Before
	public void freshProcess() {
		// Resets the service statics and the wake lock, sets the clock, and adds an accelerometer
		// before any app code runs.
		Pedo.device();
		// the phone has a launcher (MyReceiver asks which one)
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher3";
		home.activityInfo.name = "Launcher";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
	}

	/** The launch starts the service; it counts the walk, stores today's total and broadcasts it. */
	private ServiceController<StepService> walkWithTheService() throws Exception {
		AppDriver.launch();
		// startedService creates the service and delivers its start command from the recorded
		// intent, or returns null if the app never asked for it.
		ServiceController<StepService> service = Pedo.startedService();
		assertNotNull("the app starts the step service", service);
		// 12 s of walking is 24 swings, which is why the count below is expected to be between 15
		// and 25.
		Pedo.walk(12000, true);
		return service;
	}

	private void screenOff() {
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ScheduledAlarm checkMoveAlarm() {
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull("check-move alarm", alarm);
		Intent it = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("ACTION_CHECK_MOVE", it.getAction());
		assertEquals(MyReceiver.class.getName(), it.getComponent().getClassName());
		return alarm;
	}

	@Test
	public void countsStoresAndBroadcastsSteps_screenOffArmsTheAlarm() throws Exception {
		walkWithTheService();
		int steps = StepService.mSteps;
		assertTrue("steps " + steps, steps >= 15 && steps <= 25);
		assertEquals(steps, StepMrg.restoreStep(ctx));
		List<Intent> sent = shadowOf((Application) ctx).getBroadcastIntents();
		Intent last = null;
		for (Intent it : sent) {
			// Keeps the last broadcast with the zkjk_step action, so the count compared is the
			// latest one the service sent.
			last = "zkjk_step".equals(it.getAction()) ? it : last;
		}
		assertEquals(steps, last.getIntExtra("zkjk_step", -1));

		screenOff();
		assertFalse(StepService.isScreenOn);
		long delay = checkMoveAlarm().triggerAtTime - SystemClock.uptimeMillis();
		// Either delay is accepted, 8 s or 120 s, each within 100 ms, since the test does not fix
		// which one the service schedules.
		assertTrue("delay " + delay, Math.abs(delay - 8000) < 100 || Math.abs(delay - 120000) < 100);
		assertTrue("wake lock", ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}

	/** The alarm fires with the screen off: it re-arms, checks for movement, and restarts a stopped service. */
	private void fireAlarmAfterTheServiceStopped(boolean moving) throws Exception {
		ServiceController<StepService> service = walkWithTheService();
		// After 121 s without a step the detector reports a stop, and isWalking becomes false
		// before the screen goes off.
		Pedo.walk(121000, false); // two minutes still: no longer walking
		assertFalse(StepService.isWalking);
		screenOff();
		ScheduledAlarm alarm = checkMoveAlarm();
		service.destroy();
		// The queue of started services is emptied, so the service name read after the alarm fires
		// comes from the alarm's restart.
		while (shadowOf((Application) ctx).getNextStartedService() != null) {
			// the service's own restart on destroy
		}
		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StepService.class.getName(),
				shadowOf((Application) ctx).getNextStartedService().getComponent().getClassName());
		// After the restart the service gets 3 s of either walking or lying still, and this
		// decides which of the two tests below passes.
		Pedo.walk(3000, moving);
	}

	@Test
	public void onMovementKeepsTheWakeLockAndChecksAgainIn20s() throws Exception {
		fireAlarmAfterTheServiceStopped(true);
		long delay = checkMoveAlarm().triggerAtTime - SystemClock.uptimeMillis();
		// The re-armed alarm is 20 s away when movement is seen. The 3 s walk moves the clock
		// forward, so the remaining delay must be more than 17000 and at most 20000.
		assertTrue("delay " + delay, delay > 17000 && delay <= 20000);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void lyingStillReleasesTheWakeLock() throws Exception {
		fireAlarmAfterTheServiceStopped(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		long delay = checkMoveAlarm().triggerAtTime - SystemClock.uptimeMillis();
		// Even with the wake lock released, an alarm is still scheduled, at most two minutes
		// ahead.
		assertTrue("the alarm re-armed itself: " + delay, delay > 0 && delay <= 120000);
	}
}
