/*
 * Builds one green trend line and its axes. createLines gets the line from the caller's factory,
 * applies the limits and point icons, then fills the horizontal axis with hour or day labels and
 * the vertical axis with evenly spaced ticks that cover the line's data range.
 */
package com.privano.ch.util;

import com.privano.ch.R;
import com.privano.ch.btutil.TendencyLineFactory;
import com.privano.ch.widget.Tendency;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 趋势图工具: 横轴时间标签 (与各页面 TendencyLineFactory.getTime 的格式相同), 纵轴刻度, 单条曲线
 */
public class TendencyUtil {

	/**
	 * 画一条曲线 (绿色), 横轴按 dateType: 0 当天, 1 周, 2 月, 3 季; 之后由调用者 show()
	 */
	public static <T> void createLines(int dateType, Tendency tendency, List<T> list, TendencyLineFactory<T> factory,
			int maxLimit, int minLimit) {
		Tendency.TendencyLine line = factory.getTendencyLine(tendency, list);
		line.setMaxLimitValue(maxLimit);
		line.setMinLimitValue(minLimit);
		line.setLineColor(tendency.getResources().getColor(R.color.line_green));
		line.setPointBitmap(R.drawable.point_green, R.drawable.point_low, R.drawable.point_high);
		tendency.addCoordValues(line);

		List<String> horList = new ArrayList<String>();
		// Any other dateType leaves horList empty and does not set the point spacing.
		if (dateType == 0) {
			horList = getHoursTimeStrings();
			tendency.setPointSpace(4);
		} else if (dateType == 1) {
			horList = getWeekTimeStrings();
			tendency.setPointSpace(1);
		} else if (dateType == 2) {
			horList = getMonthTimeStrings();
			tendency.setPointSpace(5);
		} else if (dateType == 3) {
			horList = getThreeMonthTimeStrings();
			tendency.setPointSpace(15);
		}
		tendency.setHorizontalCoord(horList);
		tendency.setVerticalCoord(getVerticalCoords(line.getDataListMinValue(), line.getDataListMaxValue(), 8));
	}

	/**
	 * "00:00" .. "23:00"
	 */
	public static List<String> getHoursTimeStrings() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			list.add(String.format(Locale.CHINA, "%02d:00", i));
		}
		return list;
	}

	/** 最近7天 (含今天), MM/dd */
	public static List<String> getWeekTimeStrings() {
		return getDays(7);
	}

	/** 最近31天 (含今天), MM/dd */
	public static List<String> getMonthTimeStrings() {
		return getDays(31);
	}

	/** 最近91天 (含今天), MM/dd */
	public static List<String> getThreeMonthTimeStrings() {
		return getDays(91);
	}

	private static List<String> getDays(int count) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.CHINA);
		Calendar cal = Calendar.getInstance();
		// Start count-1 days back, so count 7 on the 10th gives the 4th through the 10th; adding
		// days through Calendar moves across month ends correctly.
		cal.add(Calendar.DAY_OF_MONTH, -(count - 1));
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(sdf.format(cal.getTime()));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/**
	 * 纵轴刻度: n+1 个等距值 (步长取 1/2/5 x 10^k), 从小到大, 覆盖 min..max
	 */
	public static float[] getVerticalCoords(float min, float max, int n) {
		float range = max - min;
		// A flat range is widened to 20% of |max| (at least 1), and min moves down by half of
		// that; for example, min = max = 50 gives range 10 and min 45.
		if (range <= 0) {
			// 没有数据或只有一个值
			range = Math.max(Math.abs(max) * 0.2f, 1);
			// 非负的值不出现负刻度
			min = (min >= 0 && min - range / 2 < 0) ? 0 : min - range / 2;
		}
		// 最小的 1/2/5 x 10^k 步长, 使 n 格能盖住 min..max
		double raw = range / (double) n;
		// magnitude is the power of ten at or below raw; range 10 with n = 8 gives raw 1.25 and
		// magnitude 1.
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double[] nice = { 1, 2, 5, 10, 20, 50 };
		double step = 0;
		double low = 0;
		// Factors are tried from small to large, and the first step that is at least raw and whose
		// n steps from the floored low reach max is kept. In the example, step 1 is below raw, and
		// step 2 gives low 44 with 44 + 16 = 60 ≥ 50, so the ticks run 44, 46, …, 60. If no factor
		// passes, step 50 × magnitude is used.
		for (double f : nice) {
			step = f * magnitude;
			low = Math.floor(min / step) * step;
			if (step >= raw && low + n * step >= max) {
				break;
			}
		}
		float[] coords = new float[n + 1];
		for (int i = 0; i <= n; i++) {
			// Each tick is rounded to a tenth of magnitude to remove float drift from the
			// multiplication.
			coords[i] = (float) (Math.round((low + i * step) / magnitude * 10) * magnitude / 10);
		}
		return coords;
	}
}
