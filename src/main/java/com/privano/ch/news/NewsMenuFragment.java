/*
 * Shows a list of news topics from the server and lets the user tick which ones to follow, saving
 * the ticked topic IDs as one comma-joined string in settings. init attaches the list and starts
 * the request. loadFinished fills allMenuList and the static isSelected map, keyed by list
 * position, taking each tick state from the saved string. Each tap flips a row, updates
 * isSelected, and rewrites the saved string from every true entry. getView unboxes
 * isSelected.get(position), so every position in allMenuList needs an entry in the map.
 */
package com.privano.ch.news;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.http.KWHttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅
 *
 */
public class NewsMenuFragment extends BaseFragment implements View.OnClickListener,
		KWHttpRequest.KwHttpRequestListener, AdapterView.OnItemClickListener {

	/**
	 * Topics in server order; a row's position here is also its key in isSelected.
	 */
	private LinkedList<ItemMenuData> allMenuList = new LinkedList<ItemMenuData>();
	private ListView mListView;
	private ImageAdapter adapter;
	/**
	 * Static and public, but replaced by a new map in each init; loadFinished adds one entry per
	 * topic and onItemClick builds the saved string from it.
	 */
	public static Map<Integer, Boolean> isSelected;
	/**
	 * Saved comma-joined IDs, read once in init for menuIfSelected; it is not reread after
	 * onItemClick saves a new string.
	 */
	private String strReadMenuInfo;

	public static NewsMenuFragment newInstance() {

		NewsMenuFragment fragment = new NewsMenuFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_news_menu, container, false);
		init();
		return mRoot;
	}

	private void init() {
		
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle("健康播报订阅", bar);
		bar.setLeftButtonText("返回", this);
		strReadMenuInfo = MylySettingInfo.getMenuInfoName(mContext);
		// A fresh map per init, so entries from an earlier instance of this static field are
		// dropped before the list is filled.
		isSelected = new HashMap<Integer, Boolean>();
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		adapter = new ImageAdapter(mContext);
		mListView.setAdapter(adapter);
		// Runs after the adapter is attached, so loadFinished can notify it.
		loadDataRequest();

	}

	/** 订阅栏目加载 **/
	private void loadDataRequest() {
		// The progress dialog opened here is closed by loadFinished or loadFailed.
		showProDialog("加载订阅栏目中...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.NEWS_MENU);
		http.setListener(1, this);
		http.startAsynchronous();
	}

	/*
	 * 
	 * 保存接口返回数据并显示
	 */
	public final class ItemMenuData {
		String strMenuID;
		String strMenuTitle;
	}

	class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allMenuList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end instead of throwing; getView still indexes allMenuList
			// directly.
			return position < getCount() ? allMenuList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_news_menu, null);
				holder.add_one = (TextView) convertView.findViewById(R.id.add_one);
				holder.add_two = (CheckBox) convertView.findViewById(R.id.add_two);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemMenuData info = allMenuList.get(position);
			holder.add_one.setText(info.strMenuTitle);
			// Set on every bind, because a recycled row keeps the checked state of the row it last
			// showed.
			holder.add_two.setChecked(isSelected.get(position));

			return convertView;
		}
	}

	/**
	 * 判断主题是否为选中状态
	 */
	public boolean menuIfSelected(String strMenuID) {
		// Matches whole tokens, ignoring case. For saved "3,7," split gives ["3","7"] (split drops
		// the trailing empty token), so "7" is selected and "37" is not.
		boolean bSelected = false;

		String[] strArray = strReadMenuInfo.split(",");

		for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].equalsIgnoreCase(strMenuID)) {

				bSelected = true;
				break;
			}
		}
		return bSelected;
	}

	public final class ViewHolder {
		public ImageView imgIcon;
		public TextView add_one;
		public CheckBox add_two;

	}

	@Override
	public void loadFailed(int what, int errorCode) {
		try {
			// Any exception from error handling or closing the dialog is only printed.
			PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
			cancelProDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 返回网络请求体的结果 **/
	@Override
	public void loadFinished(int what, byte[] body) {
		try {
			cancelProDialog();
			PrivanoPacket packet = PrivanoPacket.fromJsonString(body);
			// On a result code other than 1 the list is left as it is, and the dialog is already
			// closed.
			if (packet.getResultCode() == 1) {
				JSONArray jsonThemeArray = packet.getJSONArray("body");
				for (int i = 0; i < jsonThemeArray.length(); i++) {
					ItemMenuData themeData = new ItemMenuData();
					// A non-object element or a missing key throws into the catch, which keeps and
					// shows the rows added before it.
					themeData.strMenuID = ((JSONObject) jsonThemeArray.opt(i)).getString("newsId");
					themeData.strMenuTitle = ((JSONObject) jsonThemeArray.opt(i)).getString("newsName");
					if (menuIfSelected(themeData.strMenuID)) {
						// Key i equals the row's position only while allMenuList is empty before
						// the loop.
						isSelected.put(i, true);
					} else {
						isSelected.put(i, false);
					}
					allMenuList.addLast(themeData);
				}
			} else {
				return;
			}
			// Not reached on a non-1 result code.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Notifies here too, so rows added before the failure are shown.
			adapter.notifyDataSetChanged();
			showToast("加载数据失败");
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPress() {
		// Switches to a new NewsFragment; returning true reports the back press as handled.
		toFragment(NewsFragment.newInstance(), false);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			String menu = MylySettingInfo.getMenuInfoName(mContext);
			System.out.println(menu);
			onBackPress();

			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tag is the ViewHolder set in getView; toggling the box itself keeps the checkbox and
		// isSelected in step.
		ViewHolder vHolder = (ViewHolder) view.getTag();
		vHolder.add_two.toggle();

		isSelected.put(position, vHolder.add_two.isChecked());

		if (vHolder.add_two.isChecked()) {

			// An analytics event is sent only when a row becomes checked, and only for the first
			// ten positions: position 2 sends "501-Broadcast_3", position 10 or later sends
			// nothing.
			switch (position) {
			case 0:
				MobclickAgent.onEvent(mContext, "501-Broadcast_1");
				break;
			case 1:
				MobclickAgent.onEvent(mContext, "501-Broadcast_2");
				break;
			case 2:
				MobclickAgent.onEvent(mContext, "501-Broadcast_3");
				break;
			case 3:
				MobclickAgent.onEvent(mContext, "501-Broadcast_4");
				break;
			case 4:
				MobclickAgent.onEvent(mContext, "501-Broadcast_5");
				break;
			case 5:
				MobclickAgent.onEvent(mContext, "501-Broadcast_6");
				break;
			case 6:
				MobclickAgent.onEvent(mContext, "501-Broadcast_7");
				break;
			case 7:
				MobclickAgent.onEvent(mContext, "501-Broadcast_8");
				break;
			case 8:
				MobclickAgent.onEvent(mContext, "501-Broadcast_9");
				break;
			case 9:
				MobclickAgent.onEvent(mContext, "501-Broadcast_10");
				break;

			default:
				break;
			}
		}

		// Rebuilt from scratch on each tap in HashMap iteration order, each ID followed by a
		// comma, e.g. "3,7,". It stays empty when nothing is ticked.
		String strAllSelectMenu = "";
		Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet().iterator();
		Log.v("iter", iter.toString());
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer nPosition = entry.getKey();
			Boolean bSelect = entry.getValue();// 判断选中了那些主题栏目
			if (bSelect) {

				// The map key is used as an index into allMenuList, so every key must be a valid
				// position.
				String strTitle = allMenuList.get(nPosition).strMenuID;
				Log.v("strTitle", strTitle);
				strAllSelectMenu += strTitle + ",";
				Log.v("strAllSelectMenu", strAllSelectMenu);
			}
		}

		// Saved on every tap; there is no separate save step on leaving.
		MylySettingInfo.setMenuInfoName(mContext, strAllSelectMenu);

	}
}
