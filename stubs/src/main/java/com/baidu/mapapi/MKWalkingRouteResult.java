/*
 * Stand-in for a walking route result of the Baidu map search; the stand-in search never produces one.
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
