/*
 * Holds an int id and three string fields, with no accessors.
 */
package com.privano.ch.mode;

public class Walk {
	private int id;
	private String theyTotal;
	private String value;
	private String insertDt;
}
