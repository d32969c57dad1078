/*
 * Stand-in for a reverse-geocoding (address) result of the Baidu map search; the stand-in search never produces one.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
}
