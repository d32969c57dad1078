package com.privano.ch.mode;

/**
 * One history point of a health measurement, kept by FinalDb in the local table BloodPressure
 * (all measures share it, not only blood pressure). The device screens query the columns code,
 * time and type by name.
 */
public class BloodPressure {
	/** Row id, given by FinalDb. */
	private int id;
	/** The measure, e.g. high_blood_pressure, pulse, blood_sugar, weight. */
	private String code;
	/** When it was measured, "yyyy-MM-dd HH:mm:ss". */
	private String time;
	/** Numeric text. */
	private String value;
	/** For blood sugar the meal phase "1".."7". */
	private String type;
	/** When the server stored it, "yyyy-MM-dd HH:mm:ss". */
	private String insertDt;

	public void setCode(String code) {
		this.code = code;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInsertDt() {
		return insertDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}
}
