package com.baidu.mapapi;

/**
 * Stand-in for a reverse-geocoding (address) result of the Baidu map search; the stand-in search never produces one.
 */
public class MKAddrInfo {
}
