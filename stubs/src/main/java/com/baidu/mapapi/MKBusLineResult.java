/*
 * Stand-in for a bus line result of the Baidu map search; the stand-in search never produces one.
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
