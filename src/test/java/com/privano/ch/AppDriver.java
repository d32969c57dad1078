package com.privano.ch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privano.ch.util.ParamsConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would, under Robolectric: the backend stand-in up, the app's host setting
 * pointing at it, the launcher activity started from the manifest's launcher intent, the main looper run
 * (with the clock) while the app's background HTTP threads answer.
 */
public class AppDriver {

	public final FragmentActivity activity;
	public final ActivityController<? extends Activity> controller;

	private AppDriver(ActivityController<? extends Activity> controller) {
		this.controller = controller;
		this.activity = (FragmentActivity) controller.get();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the backend stand-in from its seed state and points the app's host setting at it. */
	public static void backend() {
		backend.Backend.start();
		backend.Backend.reset();
		ParamsConfig.setHostAddr(context(), backend.Backend.HOST);
	}

	/**
	 * Test-only: gives a user a paid service package in the running stand-in, whose own answers stay unpaid.
	 * The stand-in may live in another Robolectric class loader, hence reflection.
	 */
	public static void grantPackage(String mobile, String packageCode) throws Exception {
		Object running = ((java.util.Map<?, ?>) System.getProperties().get("backend.instance")).get("backend");
		Object store = field(running, "store");
		Object seed = field(store, "seed");
		Object owned = seed.getClass().getMethod("getJSONObject", String.class).invoke(seed, "userPackages");
		ClassLoader loader = seed.getClass().getClassLoader();
		Object list = loader.loadClass("org.json.JSONArray").getConstructor(String.class)
				.newInstance("[{\"packageCode\":\"" + packageCode + "\",\"insertDt\":\"2014-03-01\"}]");
		owned.getClass().getMethod("put", String.class, Object.class).invoke(owned, mobile, list);
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Launches the activity that the manifest's launcher intent names, with extras if given. */
	@SuppressWarnings("unchecked")
	public static AppDriver launch(Intent extras) throws Exception {
		backend();
		Context ctx = context();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		AppDriver app = new AppDriver(Robolectric.buildActivity(cls, launch).setup());
		app.idle(300);
		return app;
	}

	public static AppDriver launch() throws Exception {
		return launch(null);
	}

	/** Runs the main looper for the given time of the app's clock, letting background answers arrive. */
	public void idle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper until the condition holds; fails after the bound (real time). */
	public void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; on screen: " + texts());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper until the screen's texts stay the same for a while, within a bound. */
	public void settle() {
		String last = null;
		int same = 0;
		long end = System.currentTimeMillis() + 20000;
		while (same < 20 && System.currentTimeMillis() < end) {
			idle(100);
			String now = center() + texts();
			same = now.equals(last) ? same + 1 : 0;
			last = now;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The fragment in the centre frame. */
	public Fragment center() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_center);
	}

	public <T extends View> T view(int id) {
		Fragment f = center();
		View v = f != null && f.getView() != null ? f.getView().findViewById(id) : null;
		return (T) (v != null ? v : activity.findViewById(id));
	}

	public void click(int id) {
		View v = view(id);
		if (v == null) {
			throw new AssertionError("no view " + id + "; on screen: " + texts());
		}
		v.performClick();
		idle(200);
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** The latest dialog still showing, or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Every text shown: the activity's window, then the dialog on top. */
	public String texts() {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		Dialog d = dialog();
		if (d != null) {
			out.add("| dialog:");
			collect(d.getWindow().getDecorView(), out);
		}
		return String.join(" ", out);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the window into target/NAME.png (needs @GraphicsMode(NATIVE)). */
	public File screenshot(String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			Canvas c = new Canvas(bitmap);
			c.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
