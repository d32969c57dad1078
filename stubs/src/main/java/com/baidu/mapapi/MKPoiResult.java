/*
 * Stand-in for one page of a Baidu place search: the page's places, its index and the number of
 * pages of the whole result.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois;
	private final int pageIndex;
	private final int numPages;

	MKPoiResult(List<MKPoiInfo> pois, int pageIndex, int numPages) {
		this.pois = new ArrayList<MKPoiInfo>(pois);
		this.pageIndex = pageIndex;
		this.numPages = numPages;
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getNumPages() {
		return numPages;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
