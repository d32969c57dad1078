package com.privano.ch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privano.ch.util.ParamsConfig;
import com.privano.ch.weibo.OAuthParam;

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

	/** Starts the backend stand-in from its seed state and points the app's host setting and weibo addresses at it. */
	public static void backend() {
		backend.Backend.start();
		backend.Backend.reset();
		ParamsConfig.setHostAddr(context(), backend.Backend.HOST);
		String sina = backend.Backend.HOST.replace("/mobile", "/weibo/sina");
		String tencent = backend.Backend.HOST.replace("/mobile", "/weibo/tencent");
		OAuthParam.strSinaWbAuthorizeURL = OAuthParam.strSinaWbAuthorizeURL.replace("https://api.weibo.example", sina);
		OAuthParam.strSinaWbAccessTokenURL = OAuthParam.strSinaWbAccessTokenURL.replace("https://api.weibo.example", sina);
		OAuthParam.strTecentWbAuthorizeURL = OAuthParam.strTecentWbAuthorizeURL.replace("https://open.t.qq.example/cgi-bin", tencent);
		OAuthParam.strTecentWbAccessTokenURL = OAuthParam.strTecentWbAccessTokenURL.replace("https://open.t.qq.example/cgi-bin", tencent);
	}

	/** The running stand-in's data (its Store); it may live in another Robolectric class loader, hence reflection. */
	private static Object store() throws Exception {
		return field(((java.util.Map<?, ?>) System.getProperties().get("backend.instance")).get("backend"), "store");
	}

	/** Test-only: gives a user a paid service package in the running stand-in, whose own answers stay unpaid. */
	public static void grantPackage(String mobile, String packageCode) throws Exception {
		Object seed = field(store(), "seed");
		Object owned = seed.getClass().getMethod("getJSONObject", String.class).invoke(seed, "userPackages");
		ClassLoader loader = seed.getClass().getClassLoader();
		Object list = loader.loadClass("org.json.JSONArray").getConstructor(String.class)
				.newInstance("[{\"packageCode\":\"" + packageCode + "\",\"insertDt\":\"2014-03-01\"}]");
		owned.getClass().getMethod("put", String.class, Object.class).invoke(owned, mobile, list);
	}

	/** The push bindings the stand-in keeps (one per device), as JSON: [{channelId, pushTokenKey, userId}]. */
	public static String pushBindings() {
		try {
			return ((java.util.Map<?, ?>) field(store(), "pushBindings")).values().toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A field of an object, private or not. */
	public static Object field(Object o, String name) throws Exception {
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

	/** The phone loses or gets back its network. */
	public void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	private NetworkInfo network;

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

	/** The text of a TextView: on screen by id, under a root by id, or the view itself. */
	public String text(int id) {
		return text(view(id));
	}

	public static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Taps the shown text equal to label: in a dialog (the latest first), a popup window, or the screen. */
	public void clickText(String label) {
		List<View> roots = new ArrayList<>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				roots.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView());
		}
		roots.add(activity.getWindow().getDecorView());
		for (View root : roots) {
			View v = find(root, label);
			if (v != null) {
				v.performClick();
				idle(200);
				return;
			}
		}
		throw new AssertionError("no " + label + " on screen: " + texts());
	}

	private static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && label.equals(text(v).trim())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The latest dialog still showing, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Every text shown: the activity's window, then the dialog on top. */
	public String texts() {
		Dialog d = dialog();
		return texts(activity.getWindow().getDecorView()) + (d == null ? "" : " | dialog: " + texts(d.getWindow().getDecorView()));
	}

	/** The texts shown under the view, in order, space-separated (a line break is a space too). */
	public static String texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return String.join(" ", out);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString().trim().replace('\n', ' '));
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
		return screenshot(activity, name);
	}

	/** Draws an activity's window, and the dialog on top, into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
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
