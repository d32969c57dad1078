package com.privano.ch.btutil;

import com.privano.ch.widget.Tendency;

import java.util.List;

/**
 * Turns history rows into a curve of the Tendency chart: getTime gives the row's time label on
 * the chart's horizontal axis and getValue its value. Rows under the same label are averaged into
 * one point; a row whose label is null is left out.
 */
public abstract class TendencyLineFactory<T> {

	public abstract String getTime(T obj);

	public abstract float getValue(T obj);

	public Tendency.TendencyLine getTendencyLine(Tendency tendency, List<T> list) {
		Tendency.TendencyLine line = tendency.new TendencyLine();
		for (T obj : list) {
			String time = getTime(obj);
			if (time != null) {
				line.addValue(time, getValue(obj));
			}
		}
		return line;
	}
}
