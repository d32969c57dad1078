/*
 * Stand-in for the Baidu map search: no search server. poiSearchNearBy answers from the table of
 * places in stubs/places.tsv (path from system property "stubs.places", by default
 * "stubs/places.tsv" from the working directory, which is the project root under Maven): the places
 * whose keywords or name contain the keyword and that lie within the radius (metres) of the centre,
 * nearest first, in pages of 10. goToPoiPage(i) gives page i of the last search. Each page goes to
 * the listener's onGetPoiResult on the main thread; nothing found gives a null result, error 100.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	private static final int PAGE_CAPACITY = 10;
	private static final int TYPE_POI_LIST = 11;
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();

	public boolean init(BMapManager mapManager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int poiSearchNearBy(String key, final GeoPoint center, int radius) {
		List<MKPoiInfo> hits = new ArrayList<MKPoiInfo>();
		String table = System.getProperty("stubs.places", "stubs/places.tsv");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(table), "UTF-8"));
			try {
				for (String line; (line = in.readLine()) != null;) {
					// keywords, name, address, phone, latitude, longitude (degrees)
					String[] f = line.split("\t");
					if (line.startsWith("#") || f.length < 6 || !(f[0] + "," + f[1]).contains(key)) {
						continue;
					}
					MKPoiInfo poi = new MKPoiInfo();
					poi.name = f[1];
					poi.address = f[2];
					poi.phoneNum = f[3];
					poi.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[4]) * 1e6),
							(int) Math.round(Double.parseDouble(f[5]) * 1e6));
					if (distance(center, poi.pt) <= radius) {
						hits.add(poi);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("MKSearch", "cannot read the place table " + table, e);
		}
		Collections.sort(hits, new Comparator<MKPoiInfo>() {
			@Override
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(distance(center, a.pt), distance(center, b.pt));
			}
		});
		found = hits;
		return goToPoiPage(0);
	}

	public int goToPoiPage(int pageIndex) {
		int from = Math.min(pageIndex * PAGE_CAPACITY, found.size());
		int to = Math.min(from + PAGE_CAPACITY, found.size());
		final MKPoiResult result = from == to ? null : new MKPoiResult(found.subList(from, to), pageIndex,
				(found.size() + PAGE_CAPACITY - 1) / PAGE_CAPACITY);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result, TYPE_POI_LIST, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** Great-circle distance in metres. */
	private static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
