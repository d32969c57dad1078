/*
 * Stand-in for a keyword suggestion result of the Baidu map search; the stand-in search never produces one.
 */
package com.baidu.mapapi;

public class MKSuggestionResult {
}
