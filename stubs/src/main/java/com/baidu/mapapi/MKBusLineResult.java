package com.baidu.mapapi;

/**
 * Stand-in for a bus line result of the Baidu map search; the stand-in search never produces one.
 */
public class MKBusLineResult {
}
