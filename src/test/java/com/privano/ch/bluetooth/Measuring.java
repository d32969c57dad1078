package com.privano.ch.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.btutil.SensorManagerHelper;
import com.privano.ch.person.Routes;
import com.privano.ch.widget.CustomTendency;
import com.privano.ch.widget.Tendency;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A user with a phone that has an accelerometer, on the measuring screens (the stand-in device answers). */
class Measuring {

	final AppDriver app;
	private final ShadowSensorManager sensors;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** Logs in as the seed user 13800000001 and opens the devices from the home tile (the guide still up). */
	Measuring() throws Exception {
		System.setProperty("device.step.ms", "50");
		Context ctx = AppDriver.context();
		Field helper = SensorManagerHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null); // app-wide; a new test is a new phone
		sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		app = Routes.login(Routes.ZHANG);
		app.click(R.id.tv_bt);
		app.until("device hub", () -> app.center() instanceof BluetoothFragment);
	}

	/** Closes the guide and opens a device's screen from the hub; waits until its first loads are shown. */
	void open(int button, Class<?> screen) {
		app.click(R.id.guide_close);
		app.click(button);
		app.until(screen.getSimpleName(), () -> screen.isInstance(app.center()));
		app.settle();
	}

	/** Back to the hub and into the same screen again. */
	void reopen(int button, Class<?> screen) {
		app.click(R.id.btn_top_left);
		app.until("hub", () -> app.center() instanceof BluetoothFragment);
		open(button, screen);
	}

	/** One shake of the hand: the accelerometer swings hard for 0.8 s. */
	void shake() {
		for (long t = 0; t < 800; t += 20) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			float x = (float) (20 * Math.sin(2 * Math.PI * 5 * t / 1000.0));
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, 0, 9.8f }).setTimestamp(t * 1000000L).build());
		}
		app.idle(100);
	}

	void waitText(int id, String part) {
		app.until(part + " in view " + id, () -> app.text(id).contains(part));
	}

	/** The history page: list mode, the given tab (0 day, 1 week, 2 month, 3 quarter). */
	void historyList(int tab) {
		historyPage();
		if (app.view(R.id.custom2).getVisibility() != View.VISIBLE) {
			app.click(R.id.list_or_img);
			app.idle(2000);
		}
		tab(tab);
	}

	/** The history page, in the mode it is in (a curve at first). */
	void historyPage() {
		((ViewPager) app.view(R.id.view_pager)).setCurrentItem(1);
		app.idle(300);
	}

	void tab(int tab) {
		((ViewGroup) app.view(R.id.layout_tab)).getChildAt(tab).performClick();
		app.idle(300);
	}

	/** The rows of the history list (the column titles left out): time, then one value per column. */
	List<List<String>> rows() {
		ListView list = app.view(R.id.custom2);
		ListAdapter adapter = list.getAdapter();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
			List<String> cells = new ArrayList<String>();
			for (int c = 0; c < row.getChildCount(); c++) {
				cells.add(AppDriver.text(row.getChildAt(c)));
			}
			rows.add(cells);
		}
		return rows;
	}

	/** How many points the curve puts on its time axis (a point whose label is not on the axis is not drawn). */
	@SuppressWarnings("unchecked")
	int plotted() throws Exception {
		Tendency chart = ((CustomTendency) app.view(R.id.custom)).tendency;
		List<String> axis = (List<String>) AppDriver.field(chart, "mHorizontalCoord");
		int n = 0;
		for (Object line : (List<Object>) AppDriver.field(chart, "mLines")) {
			for (String time : ((Map<String, float[]>) AppDriver.field(line, "values")).keySet()) {
				n += axis.contains(time) ? 1 : 0;
			}
		}
		return n;
	}
}
