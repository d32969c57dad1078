/*
 * Logs in and drives the sliding menu of WojkAndroidActivity. Each left-menu button must show its
 * screen and close the menu, and home must keep its selected mark once the back stack is popped.
 * The right panel must show the nickname and the user's photo. To set up the photo, upload sends a
 * multipart request to the image uploader the way the app does and returns the key the server
 * gives. updateLoadImg then makes that key the user's photo before the app logs in, so the panel
 * has a known picture to load.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.more.AlertSettingFragment;
import com.privano.ch.more.FeedbackFragment;
import com.privano.ch.more.MoreFragment;
import com.privano.ch.more.VipCheckFragment;
import com.privano.ch.more.Web114116;
import com.privano.ch.person.PersonFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.weibo.ConnectWeiboFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The left menu's items and the right panel (nickname, photo, personal centre). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void eachLeftMenuItemOpensItsScreen() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		WojkAndroidActivity main = (WojkAndroidActivity) app.activity;
		// Each row pairs a menu button id with the fragment class it must show; home comes last,
		// so the loop ends where it began.
		Object[][] items = { { R.id.btn_server, VipCheckFragment.class }, { R.id.btn_weibo, ConnectWeiboFragment.class },
				{ R.id.btn_remind, AlertSettingFragment.class }, { R.id.btn_suggest, FeedbackFragment.class },
				{ R.id.btn_more, MoreFragment.class }, { R.id.ad_116114, Web114116.class },
				{ R.id.btn_home, IndexFragment.class } };
		for (Object[] item : items) {
			// Choosing an item closes the menu, so the top-left button has to reopen it before
			// every tap.
			app.click(R.id.btn_top_left);
			assertTrue(main.getSlidingMenu().isMenuShowing());
			assertTrue(app.view(R.id.btn_home).isSelected()); // the menu opened from home marks home
			app.click((Integer) item[0]);
			Start.assertOn(app, (Class<?>) item[1]);
			assertFalse(main.getSlidingMenu().isMenuShowing());
			// Popping back returns to home, so each round starts from the same screen with home
			// marked.
			app.activity.getSupportFragmentManager().popBackStackImmediate();
			app.until("home", () -> app.center() instanceof IndexFragment);
		}
		// 首页 from 更多设置: popping the back stack already shows home
		app.click(R.id.btn_top_left);
		app.click(R.id.btn_more);
		app.click(R.id.btn_top_left);
		app.click(R.id.btn_home);
		Start.assertOn(app, IndexFragment.class);
		// isShown checks that the home view is really visible, not only that the fragment is
		// current.
		assertTrue(app.center().getView().isShown());
		// 更多设置 tapped again on its own screen keeps its mark
		app.click(R.id.btn_top_left);
		app.click(R.id.btn_more);
		app.click(R.id.btn_top_left);
		app.click(R.id.btn_more);
		// A second tap on the screen already open must not clear its mark.
		assertTrue(app.view(R.id.btn_more).isSelected());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rightPanelShowsNicknameAndPhotoAndOpensThePersonalCentre() throws Exception {
		AppDriver app = Routes.loginForm();
		// the user's photo, changed earlier on this device: uploaded, then made the user's photo
		Field dev = PrivanoHttp.class.getDeclaredField("uuid");
		dev.setAccessible(true);
		// loginOn returns the server's JSON; its sessionID authorises the updateLoadImg call.
		String session = Routes.loginOn((String) dev.get(null), Routes.ZHANG).getString("sessionID");
		Routes.call("/userCenter/updateLoadImg", "sessionID", session, "url", upload(64, 48));
		// The app logs in only after the photo is set, so the photo it fetches is the 64 x 48 one.
		Routes.logIn(app, Routes.ZHANG, Routes.PWD);

		app.click(R.id.btn_top_right);
		assertTrue(((WojkAndroidActivity) app.activity).getSlidingMenu().isSecondaryMenuShowing());
		assertEquals("张健康", app.text(R.id.username));
		ImageView head = app.view(R.id.head);
		// The photo loads in the background; a width of 64 tells the uploaded picture apart from
		// any placeholder.
		app.until("photo", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64);
		app.screenshot("startup-right");
		app.click(R.id.btn_person);
		Start.assertOn(app, PersonFragment.class);
	}

	/** Posts a w x h picture to the file uploader as the app does; returns the key (its address). */
	private static String upload(int w, int h) throws Exception {
		// A single-colour ARGB_8888 bitmap, compressed to PNG at quality 100.
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(230, 120, 40));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		// reqNum is the current millis followed by "111111", and valid is the MD5 of "123&" plus
		// reqNum, so both change with every request.
		String reqNum = System.currentTimeMillis() + "111111";
		String[] parts = { "join_id", "123", "req_num", reqNum, "valid",
				org.chenai.util.MD5Util.getMD5String("123&" + reqNum), "platCode", "198" };
		String b = "startupBoundary";
		HttpURLConnection c = (HttpURLConnection) new URL(UrlMrg.IMAGE_UPLOADER).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		StringBuilder form = new StringBuilder();
		// parts holds name and value pairs, so i steps by 2 and parts[i + 1] is the value; each
		// pair becomes a section opened by "--" and the boundary.
		for (int i = 0; i < parts.length; i += 2) {
			form.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"\r\n\r\n" + parts[i + 1] + "\r\n");
		}
		// Only the file part's header is text; the PNG bytes are written raw after it, since they
		// are not UTF-8.
		form.append("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"head.png\"\r\n\r\n");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.write(png.toByteArray());
			// The closing delimiter is the boundary followed by "--".
			out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The first object of the answer's body array carries the key.
		return new org.json.JSONObject(answer).getJSONArray("body").getJSONObject(0).getString("key");
	}
}
