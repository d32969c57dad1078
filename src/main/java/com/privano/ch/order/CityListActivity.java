/*
 * Shows a city picker. It fetches cities grouped by letter, flattens them into one list of header
 * rows and city rows, and returns the chosen name to the caller as the "city" extra with
 * RESULT_OK. parseAreaCityInfo appends rows in this order: the auto-location header, one location
 * row, the hot-cities header and hot cities, then a header and its cities for each letter in
 * arrayCity. As it goes it records each header's position in positionList, which the index
 * scrollbar uses to jump. Only rows with nFlag 1 can be picked, and picking one also updates the
 * shared ParamsConfig location fields.
 */
package com.privano.ch.order;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.ch.BaseActivity;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.IndexScrollbar;
import com.privano.ch.widget.TitleBarView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity implements OnHttpListener, View.OnClickListener,
		AdapterView.OnItemClickListener, IndexScrollbar.ViewIndexSelectedListener {

	/**
	 * One list row; header and placeholder rows carry only a name and a flag.
	 */
	public class CityInfo {
		public String strCityID;
		public String strCityName;
		public String strCityCode;
		int nFlag;// 1,city item,2,city group,3,locating placeholder
	}

	class ViewHolder {
		public TextView tvCityGroup;
		public TextView tvCityItem;
	}

	class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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

		/**
		 * Ignores null observers instead of passing them to BaseAdapter.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.citylist_item, null);
				vHolder.tvCityGroup = (TextView) convertView.findViewById(R.id.head);
				vHolder.tvCityItem = (TextView) convertView.findViewById(R.id.city);

				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// Flags 1 and 3 share the city layout with the header view hidden, so the locating
			// placeholder looks like a city row.
			if (mListItems.get(position).nFlag == 1 || mListItems.get(position).nFlag == 3) {
				vHolder.tvCityGroup.setVisibility(View.GONE);
				vHolder.tvCityItem.setVisibility(View.VISIBLE);
				vHolder.tvCityItem.setText(mListItems.get(position).strCityName);
			} else if (mListItems.get(position).nFlag == 2) {
				vHolder.tvCityGroup.setVisibility(View.VISIBLE);
				vHolder.tvCityItem.setVisibility(View.GONE);
				vHolder.tvCityGroup.setText(mListItems.get(position).strCityName);
			}

			return convertView;
		}
	}

	private ListView listView;
	private ImageAdapter adapter;
	/**
	 * Letter groups in display order; each must be a key in the response body, or getString throws
	 * and parsing stops with the rows built so far.
	 */
	private String[] arrayCity = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S",
			"T", "W", "X", "Y", "Z" };
	private IndexScrollbar indexScrollBar;
	/**
	 * List positions of headers: entry 0 is the hot-cities header, then one per letter in
	 * arrayCity order.
	 */
	private List<Integer> positionList = new ArrayList<Integer>();
	private LinkedList<CityInfo> mListItems = new LinkedList<CityInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citylist_activity);

		indexScrollBar = (IndexScrollbar) findViewById(R.id.scrollbar);
		indexScrollBar.setIndexSelectedListener(this);

		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("选择地区");
		mTitleBar.setLeftButtonText("返回", this);

		listView = (ListView) findViewById(R.id.citylist);
		adapter = new ImageAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		loadDataRequest();
	}

	/** 城市列表加载 **/
	private void loadDataRequest() {
		showProDialog("正在加载，请稍后...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ORDER_CITY);
		// Tags this request with 1, the only what value onSussece handles.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键,关闭页面
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		}
		// Consumes back only. Back finishes only on its first, non-repeated event.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Headers (flag 2) and the locating placeholder (flag 3) ignore taps.
		if (mListItems.get(position).nFlag == 1) {
			CityInfo cityInfo = (CityInfo) listView.getAdapter().getItem(position);
			// Picking a city other than the current one sets nHasLocation to 1, so the next parse
			// shows the saved local city as a selectable row; picking the same city leaves the
			// flag unchanged.
			if (!cityInfo.strCityName.toString().equals(ParamsConfig.strLocCity)) {
				ParamsConfig.nHasLocation = 1;
			}

			ParamsConfig.strLocCity = cityInfo.strCityName.toString();

			Intent it = new Intent();
			it.putExtra("city", ParamsConfig.strLocCity);
			this.setResult(RESULT_OK, it);
			finish();
		}
	}

	@Override
	public void OnSelectedChange(int nIndex, String strValue) {
		// Indexes outside positionList are ignored; a valid one puts that header at the top of the
		// list.
		if (nIndex >= 0 && nIndex < positionList.size()) {
			listView.setSelectionFromTop(positionList.get(nIndex), 0);
		}

	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		// The scrollbar is shown before parsing, so it appears even if parsing fails.
		indexScrollBar.setVisibility(View.VISIBLE);
		switch (what) {
		case 1:
			parseAreaCityInfo(b, fromCache);
			break;

		default:
			break;
		}
	}

	private void parseAreaCityInfo(byte[] b, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// nLoop is the position the next appended row will get, matching mListItems.size()
			// while the list starts empty. Example: auto header 0, location row 1, hot header 2 so
			// positionList[0] is 2; with five hot cities, the "A" header lands at 8.
			int nLoop = 0;

			int nOKFlag = packet.getResultCode();

			if (nOKFlag == 1) {
				JSONObject jsonObjs2 = packet.getJSONObject("body");
				CityInfo cityAuto = new CityInfo();
				cityAuto.strCityName = "自动定位城市";
				cityAuto.nFlag = 2;
				mListItems.addLast(cityAuto);
				nLoop++;

				CityInfo cityAutoItem = new CityInfo();

				// With nHasLocation 1 the saved local city is shown as a selectable row. Otherwise,
				// or when none is saved, a flag 3 locating placeholder is added.
				if (ParamsConfig.nHasLocation == 1) {
					String locName = MylySettingInfo.getLocalCity(getApplicationContext());
					if (TextUtils.isEmpty(locName)) {
						cityAutoItem.strCityName = "定位中...";
						cityAutoItem.nFlag = 3;
					} else {
						cityAutoItem.strCityName = locName;
						cityAutoItem.nFlag = 1;
					}
				} else {
					cityAutoItem.strCityName = "定位中...";
					cityAutoItem.nFlag = 3;
				}

				mListItems.addLast(cityAutoItem);
				nLoop++;
				CityInfo cityPoint = new CityInfo();
				cityPoint.strCityName = "热点城市";
				cityPoint.nFlag = 2;
				mListItems.addLast(cityPoint);
				positionList.add(nLoop);
				nLoop++;

				// pointCity and each letter group are read as strings holding a JSON array and
				// parsed again.
				JSONArray jsonArray = new JSONArray(jsonObjs2.getString("pointCity"));
				int i;
				for (i = 0; i < jsonArray.length(); i++)
				{
					CityInfo cityItem = new CityInfo();
					cityItem.strCityID = ((JSONObject) jsonArray.opt(i)).getString("areaid");
					cityItem.strCityName = ((JSONObject) jsonArray.opt(i)).getString("areaname");
					cityItem.nFlag = 1;
					mListItems.addLast(cityItem);
					nLoop++;
				}

				for (i = 0; i < arrayCity.length; i++) {
					CityInfo cityGroup = new CityInfo();
					cityGroup.strCityName = arrayCity[i];
					cityGroup.nFlag = 2;

					mListItems.addLast(cityGroup);

					positionList.add(nLoop);
					nLoop++;

					JSONArray jsonArrayCity = new JSONArray(jsonObjs2.getString(arrayCity[i]));
					for (int j = 0; j < jsonArrayCity.length(); j++)
					{
						CityInfo cityItem = new CityInfo();
						cityItem.strCityID = ((JSONObject) jsonArrayCity.opt(j)).getString("areaid");
						cityItem.strCityName = ((JSONObject) jsonArrayCity.opt(j)).getString("areaname");
						cityItem.nFlag = 1;
						mListItems.addLast(cityItem);
						nLoop++;
					}
				}
			} else {
				// Returns before notifying, so the list stays as it was.
				PrivanoHttpErrorControl.parseError(this, packet);
				return;
			}

		} catch (Exception e) {
			// Rows appended before the exception are still shown by the notify below.
			showToast("加载数据失败!");
			e.printStackTrace();
		} // end try catch

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// Closes the dialog opened by loadDataRequest before error handling.
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(this, errorCode);
	}
}
