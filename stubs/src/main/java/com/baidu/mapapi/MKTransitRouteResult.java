/*
 * Stand-in for a public transit route result of the Baidu map search; the stand-in search never produces one.
 */
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
