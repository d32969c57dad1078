/*
 * Builds a dialog for picking one number: a wheel of whole numbers from min to max and, when
 * decimals are on, a second wheel for tenths, with the unit shown on the last wheel. Wheel values
 * are indices into label arrays, so the number reported on OK is min plus the whole-number index,
 * plus the tenths index divided by 10.
 */
package com.privano.ch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.privano.ch.R;

/**
 * c:单个数值选择对话框：整数部分，可选一位小数，带单位
 */
public class CustomSingleNumPickDialog extends PickDialog {

	/**
	 * c:确定后回调选中的数值
	 */
	public interface OnChangeNumListener {
		public void onChange(Dialog dialog, float num);
	}

	public CustomSingleNumPickDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int min = 0;
		private int max = 100;
		private boolean isFloat;
		private float defNum;
		private String unit = "";
		private OnChangeNumListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * c:整数部分的范围(含)
		 */
		public Builder setLimit(int min, int max) {
			this.min = min;
			this.max = max;
			return this;
		}

		/**
		 * c:是否可选一位小数
		 */
		public Builder setFloat(boolean isFloat) {
			this.isFloat = isFloat;
			return this;
		}

		public Builder setDefualtNum(float num) {
			this.defNum = num;
			return this;
		}

		public Builder setUnit(String unit) {
			this.unit = unit;
			return this;
		}

		public Builder setOnChangeNumListener(OnChangeNumListener listener) {
			this.listener = listener;
			return this;
		}

		public CustomSingleNumPickDialog create() {
			final CustomSingleNumPickDialog dialog = new CustomSingleNumPickDialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_single_num_pick, null);
			final NumberPicker wheelInt = (NumberPicker) layout.findViewById(R.id.wheel_num0);
			final NumberPicker wheelDec = (NumberPicker) layout.findViewById(R.id.wheel_num1);

			// Splits the default value, e.g. 36.5 gives 36 and round(5.0) = 5. The whole part is
			// clamped into min..max, and a negative fraction gives negative tenths, which Math.max
			// below turns into 0.
			int intPart = Math.max(min, Math.min(max, (int) defNum));
			int decPart = Math.round((defNum - (int) defNum) * 10) % 10;
			// Needs min <= max, because a negative array size throws here.
			String[] intValues = new String[max - min + 1];
			for (int i = 0; i < intValues.length; i++) {
				// The unit goes on the whole-number labels only when there is no tenths wheel.
				intValues[i] = isFloat ? String.valueOf(min + i) : (min + i) + " " + unit;
			}
			initWheel(wheelInt, intValues, intPart - min);
			if (isFloat) {
				String[] decValues = new String[10];
				for (int i = 0; i < 10; i++) {
					decValues[i] = "." + i + " " + unit;
				}
				initWheel(wheelDec, decValues, Math.max(0, decPart));
			} else {
				wheelDec.setVisibility(View.GONE);
			}

			dialog.setPickView(layout, new Runnable() {
				@Override
				public void run() {
					// Indices map back to values, e.g. min 30 with index 6 and tenths index 5
					// gives 36.5.
					float num = min + wheelInt.getValue();
					if (isFloat) {
						num += wheelDec.getValue() / 10f;
					}
					if (listener != null) {
						listener.onChange(dialog, num);
					}
				}
			});
			return dialog;
		}

		/** c:滚轮显示values, 当前为第index项, 不循环 */
		private static void initWheel(NumberPicker wheel, String[] values, int index) {
			// The range is set to the array's indices before the labels are shown, and wrapping is
			// off so the wheel stops at both ends.
			PickDialog.initWheel(wheel, 0, values.length - 1, index);
			wheel.setDisplayedValues(values);
			wheel.setWrapSelectorWheel(false);
		}
	}
}
