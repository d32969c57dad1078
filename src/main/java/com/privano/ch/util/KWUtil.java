/*
 * Holds shared static helpers: date strings in two patterns and day differences between them, a
 * network check that offers the system network settings, writing a bitmap or text to a file,
 * reading a file's last line, the app version and API level, and a phone number format check. The
 * date helpers all build a new SimpleDateFormat on each call, with Locale.CHINA. The class has a
 * private constructor and is never instantiated.
 */
package com.privano.ch.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.dialog.CustomDialog;

import org.chenai.util.NetStatusManager;
import org.chenai.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 常用工具方法: 日期, 网络, 文件, 版本号等
 */
public final class KWUtil {

	/** 日期格式, 与 MylySettingInfo 中的默认值 "2014/04/14" 一致 */
	private static final String DATE = "yyyy/MM/dd";
	/**
	 * Second pattern, used by getDate2 and getQuot2.
	 */
	private static final String DATE2 = "yyyy-MM-dd";

	private KWUtil() {
	}

	/**
	 * 左边绿点, 右边结果图片
	 */
	public static void addTextViewContent(TextView v, int imgRes) {
		// Zero for the top and bottom arguments means no drawable on those sides.
		v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green, 0, imgRes, 0);
	}

	/**
	 * 今天, yyyy/MM/dd
	 */
	public static String getDate() {
		return format(Calendar.getInstance(), DATE);
	}

	/**
	 * 今天, yyyy-MM-dd
	 */
	public static String getDate2() {
		return format(Calendar.getInstance(), DATE2);
	}

	/**
	 * 当前时间, 用于"最后更新"
	 */
	public static String getCurrentTime() {
		return format(Calendar.getInstance(), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 今天加n天, yyyy/MM/dd
	 */
	public static String addDay(int n) {
		// A negative n counts back; Calendar.add carries over month and year ends.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, n);
		return format(cal, DATE);
	}

	/**
	 * 相差天数 a - b, 格式 yyyy/MM/dd; 不能解析时返回0
	 */
	public static long getQuot(String a, String b) {
		return quot(a, b, DATE);
	}

	/**
	 * 相差天数 a - b, 格式 yyyy-MM-dd; 不能解析时返回0
	 */
	public static long getQuot2(String a, String b) {
		return quot(a, b, DATE2);
	}

	/**
	 * Whole days from b to a: a date ten days after b gives 10, a date ten days before gives -10.
	 */
	private static long quot(String a, String b, String pattern) {
		// 按UTC解析, 两个日期都是零点, 相减正好是整天
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		// In UTC both midnights are exact multiples of a day apart, so no daylight-saving hour can
		// skew the division.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			long ta = sdf.parse(a).getTime();
			long tb = sdf.parse(b).getTime();
			// Integer division truncates toward zero, which is exact here because both times fall
			// on midnight.
			return (ta - tb) / (24L * 60 * 60 * 1000);
		} catch (ParseException e) {
			// 如未评估时保存的日期是"0"
		} catch (NullPointerException e) {
		}
		// Reached for unparseable text such as "0" and for a null argument.
		return 0;
	}

	private static String format(Calendar cal, String pattern) {
		// A new formatter per call means no SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(cal.getTime());
	}

	/**
	 * 无网络时提示去设置网络
	 */
	public static void checkNetworkAvalible(Context context, final Activity act) {
		// When the network is available nothing is shown; the Context is used only for this check
		// and the Activity only for the dialog.
		if (!networkIsAvailable(context)) {
			CustomDialog.Builder builder = new CustomDialog.Builder(act);
			builder.setMessage(act.getResources().getString(R.string.network_unable));
			builder.setPositiveButton(act.getResources().getString(R.string.network_set), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is cancelled after the settings call in this button, and by the
					// other button alone.
					Util.goToSetNetwork(act);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(act.getResources().getString(R.string.its_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean networkIsAvailable(Context context) {
		return NetStatusManager.isNetWorkStatus(context);
	}

	/**
	 * 把图片存为文件, 返回文件路径 (用于上传); 失败返回null
	 */
	public static String saveMyBitmap(String name, Bitmap bitmap) {
		// The file name is the given name plus ".jpg" under ParamsConfig.strImgPath1, and an
		// existing file of that name is overwritten.
		File file = new File(ParamsConfig.strImgPath1 + "/" + name + ".jpg");
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Saves as JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 写文本文件 (覆盖), 自动建目录
	 */
	public static void setFileString(File file, String data) throws IOException {
		File dir = file.getParentFile();
		// A path with no parent directory gives null here, and nothing is created.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// FileOutputStream truncates an existing file, and the text is written as UTF-8.
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			w.write(data);
		} finally {
			// Closing in finally releases the file even if write throws; the exception still goes
			// to the caller.
			w.close();
		}
	}

	/**
	 * 文件最后一行; 读不到返回null
	 */
	public static String getFileLastLine(File file) {
		String last = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			// Reads every line and keeps only the last, so time grows with file size; an empty
			// file returns null.
			while ((line = reader.readLine()) != null) {
				last = line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return last;
	}

	/**
	 * 应用版本名; 取不到返回""
	 */
	public static String getAppVersionName(Context context, String pkg) {
		return Util.getAppVersionName(context, pkg);
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 大陆手机号: 1开头的11位数字
	 */
	public static boolean checkPhoneNum(String phone) {
		// A null argument gives false; "10000000000" passes, while a number not starting with 1 or
		// not exactly 11 digits fails.
		return phone != null && phone.matches("^1\\d{10}$");
	}
}
