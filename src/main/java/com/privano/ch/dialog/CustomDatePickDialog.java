/*
 * Builds a dialog with year, month and day wheels and reports the chosen date to a listener when
 * OK is pressed. The Builder holds the opening date, the year range and the listener until create
 * wires them into the layout, and PickDialog supplies the cancel and OK buttons. The day wheel's
 * top follows the selected year and month, so it is recomputed whenever either of those wheels
 * moves.
 */
package com.privano.ch.dialog;

import java.util.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.privano.ch.R;

/**
 * c:年月日选择对话框
 */
public class CustomDatePickDialog extends PickDialog {

	/**
	 * c:确定后回调，month从1开始
	 */
	public interface OnTimeChangeListener {
		public void onChange(Dialog dialog, int year, int month, int day);
	}

	public CustomDatePickDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private Calendar defaultTime = Calendar.getInstance();
		/**
		 * Unless setLimitTime is called, years run from 1900 through the year in which the builder
		 * was made.
		 */
		private int startYear = 1900;
		private int endYear = Calendar.getInstance().get(Calendar.YEAR);
		private OnTimeChangeListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * c:打开时显示的日期
		 */
		public Builder setDefaultTime(Calendar cal) {
			this.defaultTime = cal;
			return this;
		}

		/**
		 * c:可选的年份范围(含)
		 */
		public Builder setLimitTime(int startYear, int endYear) {
			this.startYear = startYear;
			this.endYear = endYear;
			return this;
		}

		public Builder setOnTimeChangeListener(OnTimeChangeListener listener) {
			this.listener = listener;
			return this;
		}

		public CustomDatePickDialog create() {
			final CustomDatePickDialog dialog = new CustomDatePickDialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_date_pick, null);
			final NumberPicker wheelYear = (NumberPicker) layout.findViewById(R.id.wheel_year);
			final NumberPicker wheelMonth = (NumberPicker) layout.findViewById(R.id.wheel_month);
			final NumberPicker wheelDay = (NumberPicker) layout.findViewById(R.id.wheel_day);

			int year = defaultTime.get(Calendar.YEAR);
			// Clamps the opening year into the range, e.g. 1850 with the default range becomes
			// 1900; the day count below uses this clamped year.
			year = Math.max(startYear, Math.min(endYear, year));
			initWheel(wheelYear, startYear, endYear, year);
			// Calendar months count from 0, so one is added to show 1 to 12.
			initWheel(wheelMonth, 1, 12, defaultTime.get(Calendar.MONTH) + 1);
			// The day wheel's top is the length of the opening month, e.g. 29 for February 2024,
			// and is set before the opening day.
			initWheel(wheelDay, 1, daysOf(year, wheelMonth.getValue()), 1);
			wheelDay.setValue(defaultTime.get(Calendar.DAY_OF_MONTH));

			// Shared by the year and month wheels: after either changes, the day wheel's top is
			// recomputed from both current values.
			NumberPicker.OnValueChangeListener dayLimit = new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					wheelDay.setMaxValue(daysOf(wheelYear.getValue(), wheelMonth.getValue()));
				}
			};
			wheelYear.setOnValueChangedListener(dayLimit);
			wheelMonth.setOnValueChangedListener(dayLimit);

			dialog.setPickView(layout, new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onChange(dialog, wheelYear.getValue(), wheelMonth.getValue(), wheelDay.getValue());
					}
				}
			});
			return dialog;
		}

		/**
		 * Takes a month from 1 to 12: clear drops the time fields, the calendar is set to day 1 of
		 * that month, and getActualMaximum gives its last day, e.g. 2023, 2 gives 28.
		 */
		private static int daysOf(int year, int month) {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(year, month - 1, 1);
			return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
	}
}
