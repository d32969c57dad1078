/*
 * Shows hospitals or pharmacies near the device on a Baidu map and in a list sorted by distance;
 * the "type" intent extra picks which (1 for hospitals, otherwise pharmacies). onResume starts
 * location updates, and the first location fix centres the map and starts one nearby keyword
 * search. Each page of search results is added to the shared mListItems, sorted by distance, shown
 * through the list adapter and drawn as a map overlay. Further pages are requested until the last
 * page or page index 20. The title bar's right button and taps on list rows switch between the
 * list and map views, and tapping a marker or a list row fills and anchors one shared popup view.
 */
package com.privano.ch.baidu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.PoiOverlay;
import com.privano.ch.R;
import com.privano.ch.util.KWUtil;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the title bar buttons and as the item listener for the result
 * list.
 */
public class BaiduPoiSearchActivity extends MapActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	TitleBarView mTitleBarView;
	MapView mMapView = null;
	private MapController mMapController;
	private BMapManager mapManager;
	View mPopView;
	private ListView pullToRefreshListView;
	/**
	 * Set once from the intent extra; 1 selects the hospital keyword, title and list icon, and any
	 * other value selects pharmacies.
	 */
	private int type;
	private ProgressDialog waitDataDialog;
	/**
	 * Results from every page collect here, and the list adapter reads this list directly; the
	 * order comes from re-sorting after each page.
	 */
	private List<POIInfo> mListItems = new LinkedList<POIInfo>();
	private POIInfoComparator poiInfoComparator = new POIInfoComparator();
	private ImageAdapter adapter;
	private TextView tvPopName, tvPopAddress, tvPopPhone;
	private LocationListener mLocationListener = null;
	private MyLocationOverlay mLocationOverlay = null;
	private MKSearch mSearch = null;
	private GeoPoint currentPoint; // 当前位置
	private String strKeyword = "医院";
	private int nMapViewTypeFlag = 2; // 显示模式:1地图/2列表
	private Button btnMapViewType;
	/**
	 * Makes repeated location updates start the nearby search only once. It is reset to 0 when a
	 * search returns no result and nothing has been collected yet, so the next fix tries again.
	 */
	private int nSearchFlag = 0; // 0：未搜索,1：已搜索

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_poisearch);
		// 初始化地图Activity，使用MapView之前必须保证BMapManager已经初始化
		mapManager = new BMapManager(this);
		mapManager.init("YOUR_BAIDU_MAP_KEY",
				new MyGeneralListener());
		super.initMapActivity(mapManager);
		mTitleBarView = (TitleBarView) findViewById(R.id.title);
		type = getIntent().getIntExtra("type", 1);
		mTitleBarView.setLeftButtonText("返回", this);
		pullToRefreshListView = (ListView) findViewById(R.id.listview);
		adapter = new ImageAdapter(this);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);
		if (type == 1) {
			mTitleBarView.setTitle("附近医院");
			mTitleBarView.setRightButtonText("地图模式", this);
			strKeyword = "医院";
			MobclickAgent.onEvent(this, "101-Hospital");
		} else {
			mTitleBarView.setTitle("附近药店");
			mTitleBarView.setRightButtonText("地图模式", this);
			strKeyword = "药店";
			MobclickAgent.onEvent(this, "102-Pharmacy");
		}
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		// 是否在缩放时重绘
		mMapView.setDrawOverlayWhenZooming(true);
		mMapController = mMapView.getController();
		// 定位图层初始化
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		// 添加定位图层
		mMapView.getOverlays().add(mLocationOverlay);
		// The popup is created once and reused for every tapped marker or list row; it is added
		// with no anchor point and stays hidden until a tap gives it a position.
		mPopView = View.inflate(this, R.layout.overlay_pop, null);
		tvPopName = (TextView) mPopView.findViewById(R.id.map_nameText);
		tvPopAddress = (TextView) mPopView.findViewById(R.id.map_addressText);
		tvPopPhone = (TextView) mPopView.findViewById(R.id.map_phoneText);
		// 增加PopView的Overlay
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, 48));
		mPopView.setVisibility(View.GONE);
		mMapView.setVisibility(View.GONE);
		pullToRefreshListView.setVisibility(View.VISIBLE);
		// This cancelable dialog stays up until a search result arrives, a location update comes
		// back null, or a search returns nothing; stopProBar dismisses it.
		waitDataDialog = ProgressDialog.show(this, "",
				getString(R.string.locate_wait), true, true);
		// 注册定位事件
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Converts degrees to the integer microdegrees GeoPoint uses, e.g. latitude
					// 39.915 becomes 39915000; the cast drops any remaining fraction.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					currentPoint = pt;
					// 设置地图中心点
					mMapController.setCenter(currentPoint);
					// 移动到当前位置
					mMapController.animateTo(pt);
					// 设置地图缩放级别
					mMapController.setZoom(16);
					mMapView.invalidate();
					// Only the first usable fix starts a search; later fixes just recentre the
					// map.
					if (nSearchFlag == 0) {
						nSearchFlag = 1;
						SearchPoiByKeyword();
					}
				} else {
					// A null location closes the wait dialog but leaves nSearchFlag unchanged, so
					// a later non-null fix can still start the search.
					stopProBar();
				}
			}
		};
		// 创建搜索实例
		mSearch = new MKSearch();
		// 初始化
		mSearch.init(mapManager, new MKSearchListener() {
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
				if (result != null) {
					// Distances are measured from currentPoint, which the location listener set
					// before it started the search.
					for (int i = 0; i < result.getCurrentNumPois(); i++) {
						MKPoiInfo mkPoiInfo = result.getPoi(i);
						POIInfo poiInfo = new POIInfo();
						poiInfo.address = mkPoiInfo.address;
						poiInfo.name = mkPoiInfo.name;
						poiInfo.phoneNum = mkPoiInfo.phoneNum;
						poiInfo.pt = mkPoiInfo.pt;
						poiInfo.fDistince = getGeoPointDistance(currentPoint,
								poiInfo.pt);
						mListItems.add(poiInfo);
					}
					// 当前页面索引小于最后一页的索引&&页面索引小于20时继续请求下一页
					if (result.getPageIndex() < result.getNumPages() - 1
							&& result.getPageIndex() < 20) {
						mSearch.goToPoiPage(result.getPageIndex() + 1);
					}
					nSearchFlag = 1;
					// The whole collected list is re-sorted, so rows from later pages are merged
					// in by distance rather than added at the end.
					Collections.sort(mListItems, poiInfoComparator);
					adapter.notifyDataSetChanged();
					stopProBar();
					// A new overlay is added for each page, so markers from all pages stay on the
					// map together.
					PoiOverItemT poiOverlay = new PoiOverItemT(
							BaiduPoiSearchActivity.this, mMapView);
					poiOverlay.setData(result.getAllPoi());
					mMapView.getOverlays().add(poiOverlay);
					mMapView.invalidate();
					if (result.getPageIndex() <= 0) {
						KWUtil.getApiLevel();
					}
				} else {
					// A null result keeps nSearchFlag at 0 while the list is empty, so the next
					// location fix searches again; once earlier pages have filled the list, the
					// flag stays set.
					if (mListItems.isEmpty()) {
						nSearchFlag = 0;
					}
					stopProBar();
				}
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {
			}
		});
	}

	/**
	 * Returns an approximate flat-earth distance between two E6 points: the east-west and
	 * north-south angle differences become arc lengths on the earth radius and are combined by
	 * Pythagoras. The angles keep their 1E6 scale, so the result is metres times 1E6, which the
	 * list divides by 1E9 to show kilometres.
	 */
	public double getGeoPointDistance(GeoPoint geoPointA, GeoPoint geoPointB) {
		double DEF_PI180 = 0.01745329252; // PI/180.0
		double DEF_PI = 3.14159265359E6; // PI, scaled by 1E6 as the angles below
		double DEF_2PI = 6.28318530712E6; // 2*PI, likewise
		double DEF_R = 6.378137E06; // radius of earth
		double ew1, ns1, ew2, ns2;
		double dx, dy, dew;
		double distance;
		// 坐标为E6整数，结果也相应放大1E6倍
		ew1 = geoPointA.getLongitudeE6() * DEF_PI180;
		ns1 = geoPointA.getLatitudeE6() * DEF_PI180;
		ew2 = geoPointB.getLongitudeE6() * DEF_PI180;
		ns2 = geoPointB.getLatitudeE6() * DEF_PI180;
		dew = ew1 - ew2; // 求大圆劣弧与球长轴的夹角(弧度)
		// DEF_PI and DEF_2PI carry the same 1E6 scale as dew, so these bounds match the scaled
		// radians.
		if (dew > DEF_PI) // 调整到[-PI..PI]范围
			dew = DEF_2PI - dew;
		else if (dew < -DEF_PI)
			dew = DEF_2PI + dew;
		// ns1 is divided by 1E6 here because cos needs true radians, while dew stays scaled and
		// passes its scale on to dx.
		dx = Math.cos(ns1 / 1E6) * DEF_R * dew; // 东西方向长度(在纬度圈上的投影长度)
		dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
		distance = Math.sqrt(dx * dx + dy * dy); // 勾股定理求斜边长
		// Math.round returns a long, so dividing by 10000 is integer division and the result is a
		// whole number of scaled units.
		distance = Math.round(10000 * distance) / 10000;
		return distance;
	}

	/**
	 * Searches within 3000 metres of currentPoint for strKeyword; the results arrive later in
	 * onGetPoiResult.
	 */
	public void SearchPoiByKeyword() {
		if (currentPoint != null) {
			mSearch.poiSearchNearBy(strKeyword, currentPoint, 3000);
		} else {
			Toast.makeText(this, "未找到你的当前位置，请定位后在使\ufffd?", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	class PoiOverItemT extends PoiOverlay {
		private Activity activity;
		private MapView mapView;

		public PoiOverItemT(Activity activity, MapView mapView) {
			super(activity, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// index counts within this overlay's own page of results, which setData supplied for
			// that page.
			MKPoiInfo poiInfo = getPoi(index);
			if (mPopView != null) {
				GeoPoint pt1 = poiInfo.pt;
				TextPaint tp = tvPopName.getPaint();
				tp.setFakeBoldText(true); // 设置字体为粗体
				tvPopName.setText(poiInfo.name);
				tvPopAddress.setText("地址: " + poiInfo.address);
				tvPopPhone.setText("电话:" + poiInfo.phoneNum);
				// Re-anchors the shared popup with its bottom centre on the POI's point, so it
				// sits above the marker.
				mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, pt1,
						MapView.LayoutParams.BOTTOM_CENTER));
				mPopView.setVisibility(View.VISIBLE);
			}
			return true;
		}
	}

	class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Shows the same message for every network-state callback, whatever iError is.
			Toast.makeText(BaiduPoiSearchActivity.this, "亲，你的网络不给力！",
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only error code 300 shows a message; other permission states pass silently.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(BaiduPoiSearchActivity.this, "授权失败，请重试",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Setting mapManager to null makes any later onPause or onResume skip its map calls.
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops location updates, the location layer and the compass before stopping the manager,
		// the reverse of the order in onResume.
		if (mapManager != null) {
			// 移除定位事件
			mapManager.getLocationManager().removeUpdates(mLocationListener);
			// 移除位置图层
			mLocationOverlay.disableMyLocation();
			// 关闭指南针
			mLocationOverlay.disableCompass();
			mapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapManager != null) {
			// Registers the listener whose first fix starts the search, so the search cannot begin
			// before the activity resumes.
			mapManager.getLocationManager()
					.requestLocationUpdates(mLocationListener);
			// 显示当前位置
			mLocationOverlay.enableMyLocation();
			// 显示指南针
			mLocationOverlay.enableCompass();
			mapManager.start();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			// A flag of 1 means the map is showing; the button text always names the mode the next
			// tap switches to.
			if (nMapViewTypeFlag == 1) {
				mTitleBarView.setRightButtonText("地图模式", this);
				nMapViewTypeFlag = 2;
				mMapView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
			} else {
				mTitleBarView.setRightButtonText("列表模式", this);
				nMapViewTypeFlag = 1;
				mMapView.setVisibility(View.VISIBLE);
				pullToRefreshListView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from the adapter, whose positions follow the sorted order of mListItems.
		POIInfo poiInfo = (POIInfo) pullToRefreshListView.getAdapter()
				.getItem(position);
		// Makes the same state change as tapping the right button in list mode, so a later button
		// tap returns to the list.
		mTitleBarView.setRightButtonText("列表模式", this);
		nMapViewTypeFlag = 1; // 显示模式:1地图/2列表
		mMapView.setVisibility(View.VISIBLE);
		pullToRefreshListView.setVisibility(View.GONE);
		// 移动位置
		mMapController.animateTo(poiInfo.pt);
		GeoPoint pt1 = poiInfo.pt;
		TextPaint tp = tvPopName.getPaint();
		tp.setFakeBoldText(true); // 设置字体为粗体
		tvPopName.setText(poiInfo.name);
		tvPopAddress.setText("地址: " + poiInfo.address);
		tvPopPhone.setText("电话:" + poiInfo.phoneNum);
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, pt1,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds one search hit and its distance from currentPoint, in metres times 1E6 as returned by
	 * getGeoPointDistance.
	 */
	public final class POIInfo {
		String name;
		String address;
		String phoneNum;
		GeoPoint pt;
		double fDistince;
	}

	/**
	 * Sorts from nearest to farthest; flooring both values to five decimals makes distances that
	 * differ only past that point compare equal.
	 */
	class POIInfoComparator implements Comparator<POIInfo> {
		@Override
		public int compare(POIInfo lhs, POIInfo rhs) {
			BigDecimal bA = new BigDecimal(lhs.fDistince);
			bA = bA.setScale(5, BigDecimal.ROUND_FLOOR);
			BigDecimal bB = new BigDecimal(rhs.fDistince);
			bB = bB.setScale(5, BigDecimal.ROUND_FLOOR);
			return bA.compareTo(bB);
		}

		public POIInfoComparator() {
		}
	}

	class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public ImageAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored instead of being passed on to BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows are reused through the ViewHolder tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.baidu_poi_listitem,
						null);
				viewHolder = new ViewHolder();
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.imgName);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvDistince = (TextView) convertView
						.findViewById(R.id.tvDistince);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (type == 1) {
				viewHolder.imageview
						.setBackgroundResource(R.drawable.map_hospital);
			} else {
				viewHolder.imageview.setBackgroundResource(R.drawable.map_yao);
			}
			// %f with Locale.US always gives a dot and six decimals, and the substring keeps only
			// two of them without rounding; e.g. 1234567890 scaled units formats as "1.234568" and
			// shows as "1.23km".
			String strDistince = String
					.format(Locale.US, "%f", mListItems.get(position).fDistince / 1000000000);
			int nIndex = strDistince.indexOf(".");
			strDistince = strDistince.substring(0, nIndex + 3) + "km";
			viewHolder.tvName.setText(mListItems.get(position).name);
			viewHolder.tvDistince.setText(strDistince);
			return convertView;
		}
	}

	class ViewHolder {
		public ImageView imageview;
		public TextView tvName;
		public TextView tvDistince;
	}

	/**
	 * Called from both the result and failure paths; it dismisses the dialog only while it is
	 * still showing, so repeated calls do nothing.
	 */
	public void stopProBar() {
		if (waitDataDialog != null && waitDataDialog.isShowing()) {
			waitDataDialog.dismiss();
		}
	}
}
