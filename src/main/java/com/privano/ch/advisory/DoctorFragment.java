/*
 * Shows a paged, pull-to-refresh list of doctors fetched from the server, and opens a consultation
 * screen for the tapped doctor. init wires up the XListView and ends with startLoadMore.
 * onLoadMore and onRefresh both call loadDoctorList, whose callback onSussece hands the bytes to
 * parseDoctor. parseDoctor appends Doc objects to mListItems, the list that the inner adapter
 * draws from. The page counter is state shared across these calls: it is advanced as each request
 * is sent and stepped back when a request fails or the server rejects it.
 */
package com.privano.ch.advisory;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.Doc;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.ui.xlistview.XListView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**咨询-专家咨询列表界面*/
public class DoctorFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, OnHttpListener {
	
	private XListView mListView;
	private ImageAdapter adapter;
	/**
	 * One-based number of the next page to request. It is already one ahead while a request is in
	 * flight.
	 */
	private int page = 1;
	private final int rows = 10 ;
	/**
	 * Holds body.pageInfo.pageCount, which is a count of pages, not of doctors.
	 */
	private int nTotalCount;
	
	/**
	 * Backing list read by both the adapter and onItemClick; each page's rows are appended in
	 * server order.
	 */
	private LinkedList<Doc> mListItems = new LinkedList<Doc>();	//专家数据列表

	public static DoctorFragment newInstance() {
		DoctorFragment fragment = new DoctorFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_doctor, container, false);
		init();
		return mRoot;
	}
	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle("专家列表", bar);
		bar.setLeftButtonText("返回", this);
		
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		adapter = new ImageAdapter(mContext);
		mListView.setAdapter(adapter);
		// Kicks off loading the first page as soon as the view is built.
		mListView.startLoadMore();
	}
	
	/**
	 * 加载专家列表数据
	 */
	private void loadDoctorList() {
		// Posts page and rows (always 10); listener id 1 is the value that onSussece switches on.
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.DOC_LIST);
		http.setPostValueForKey("page", page+"");
		http.setPostValueForKey("rows", rows + "");
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
		
		// Incremented right after the asynchronous send, so callbacks see the next page number.
		// For example, the first load posts page=1 and leaves page at 2.
		page++;
	}
	
	
	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		// Only responses for id 1 are parsed; other ids are ignored.
		switch (what) {
		case 1:
			parseDoctor(what,data,fromCache);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 从网络拿数据成功，解析数据
	 * 
	 * @param what
	 * @param data
	 * @param fromCache
	 */
	private void parseDoctor(int what, byte[] data, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
				if (packet.getResultCode() == 1) {
					//记录刷新时间
					MylySettingInfo.setLastRefreshTime(getApplicationContext(), "doctor", KWUtil.getCurrentTime());
					// The refresh time is saved under the key "doctor" and then read back for the
					// list header.
					mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext,"doctor"));
					JSONObject jsonObjs = packet.getJSONObject("body");
					// optInt yields 0 when pageCount is absent. Then page (at least 2 by this
					// point) exceeds it, and load-more is turned off.
					nTotalCount = jsonObjs.getJSONObject("pageInfo").optInt("pageCount");
					JSONArray jsonThemeArray = jsonObjs.getJSONArray("list");
					// getString throws if a key is missing, and optJSONObject gives null for a
					// non-object entry. Either case jumps to the catch block, leaving the doctors
					// already appended from this array in the list.
					for (int i = 0; i < jsonThemeArray.length(); i++) {
						Doc themeData = new Doc();
						themeData.strUserId = jsonThemeArray.optJSONObject(i).getString("USER_ID");
						themeData.strPerName = jsonThemeArray.optJSONObject(i).getString("PER_NAME");
						themeData.strPerSpacil = jsonThemeArray.optJSONObject(i).getString("PER_SPACIL");
						themeData.strPerRealPhoto = jsonThemeArray.optJSONObject(i).getString("PER_REAL_PHOTO");
						// This value is later used as the prefix of the photo URL built in
						// getView.
						themeData.strPerPhoto = jsonThemeArray.optJSONObject(i).getString("PER_PER_REAL_PHOTO");
						themeData.strPerPosition = jsonThemeArray.optJSONObject(i).getString("PER_POSITION");
						themeData.strIsOnduiy = jsonThemeArray.optJSONObject(i).getString("ISONDUTY");
						themeData.strPosition=jsonThemeArray.optJSONObject(i).getString("PER_POSITION");
						themeData.strHospital=jsonThemeArray.optJSONObject(i).getString("HOS_NAME");
						themeData.strDepartment=jsonThemeArray.optJSONObject(i).getString("DEPARTMENT");
						mListItems.addLast(themeData);
					}

					// page already points at the next page here, so pull-to-load is switched off
					// once that number is past pageCount (the last page has arrived).
					if(page > nTotalCount){
						mListView.setPullLoadEnable(false);
					}
					
					mListView.stopLoadMore();
					mListView.stopRefresh();
					adapter.notifyDataSetChanged();

				} else {
					// Steps page back when the server's result code is not 1, so the next
					// load-more requests the same page again.
					page--;
					mListView.stopLoadMore();
					mListView.stopRefresh();
					showToast(packet.getResultMsg());
				}
		} catch (Exception e) {
			// Unlike the rejected-result branch, page stays advanced here, so the next load asks
			// for the following page number.
			mListView.stopLoadMore();
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();
			showToast("访问失败");
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// On a transport failure, page is rolled back the same way before the error code is passed
		// to the shared handler.
		page--;
		mListView.stopLoadMore();
		mListView.stopRefresh();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted by one: the row at position 1 maps to mListItems index 0.
		final Doc doc = mListItems.get(position - 1);
		toFragment(DoctorAdvisoryFragment.newInstance(doc), true);
	}

	@Override
	public void onRefresh() {//刷新操作
		// Resetting page and re-enabling load-more undoes the switch-off made after the last page.
		// The list is cleared and the adapter notified before the request, so old rows disappear
		// at once.
		page = 1;
		mListView.setPullLoadEnable(true);
		mListItems.clear();
		adapter.notifyDataSetChanged();
		mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext,"doctor"));
		loadDoctorList();
	}

	@Override
	public void onLoadMore() {//加载更多操作
		loadDoctorList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:			//返回键
			onBackPress();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onBackPress() {
		 FragmentMrg.toBack(this);
		return true;
	}

	/**
	 * 自定义适配器用来进行自定义列表
	 * */
	class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		private Context context;

		/**
		 * 构造函数
		 * */
		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return mListItems.size();// 返回数组的长度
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
		 * Null observers are dropped instead of being passed to BaseAdapter.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a row is first inflated and cached in its tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_doctor, null);
				holder = new ViewHolder();

				holder.imageview = (ImageView) convertView.findViewById(R.id.expertlistuser);
				holder.recommenddocname = (TextView) convertView.findViewById(R.id.recommenddocname);
				holder.job = (TextView) convertView.findViewById(R.id.job);
				holder.hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
				holder.spec = (TextView) convertView.findViewById(R.id.tv_spec);
				holder.spec2 = (TextView) convertView.findViewById(R.id.tv_spec2);
				holder.expertlistgood = (TextView) convertView.findViewById(R.id.expertlistgood);
				holder.expertlistOnline = (ImageView) convertView.findViewById(R.id.expertlistonline);

				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}
			// Any exception while binding a row, such as a null field, is printed and the row is
			// returned partly filled.
			try {
				String URl = mListItems.get(position).strPerPhoto;
				String PHOTO = mListItems.get(position).strPerRealPhoto;
				// The photo URL is the two photo fields joined: "a/" + "b.jpg" gives "a/b.jpg".
				// The same string is stored as the image view's tag.
				String URLPHOTO = URl + PHOTO;
				holder.imageview.setTag(URLPHOTO);
				String strUserName = mListItems.get(position).strPerName.toString();
				holder.recommenddocname.setText(strUserName);
				holder.job.setText(mListItems.get(position).strPosition);
				holder.hospital.setText(mListItems.get(position).strHospital);
				// Hospital names longer than 9 characters move the department into spec2. A
				// 10-character name shows spec2 and hides spec; exactly one of the two is visible
				// per row.
				if(mListItems.get(position).strHospital.length()>9){
					holder.spec2.setVisibility(View.VISIBLE);
					holder.spec2.setText(mListItems.get(position).strDepartment);
					holder.spec.setVisibility(View.GONE);
				}else{
					holder.spec.setVisibility(View.VISIBLE);
					holder.spec.setText(mListItems.get(position).strDepartment);
					holder.spec2.setVisibility(View.GONE);
				}
				String isGood = mListItems.get(position).strPerSpacil.toString();
				holder.expertlistgood.setText("擅长："+isGood);
				
				// Only the string "1" shows the online icon; any other value shows offline.
				if(mListItems.get(position).strIsOnduiy.toString().equals("1")){
					holder.expertlistOnline.setImageResource(R.drawable.online);
				}else{
					holder.expertlistOnline.setImageResource(R.drawable.offline);
				}
				
				// With an empty URL, any image left over from a recycled row is cleared and the
				// default doctor background is shown.
				if (!URLPHOTO.toString().equals("")) {
					WojkAndroidActivity.IMG_LOADER.display(holder.imageview,URLPHOTO);
				} else {
					holder.imageview.setImageDrawable(null);
					holder.imageview.setBackgroundResource(R.drawable.docuser);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * 存放控件
	 */
	class ViewHolder {
		/**
		 * Views for one list row, filled once in getView and reused through the row's tag.
		 */
		public TextView recommenddocname;
		public TextView job;
		public TextView spec;
		public TextView spec2;
		public TextView hospital;
		public TextView expertlistgood;
		public ImageView imageview;
		public ImageView expertlistOnline;
	}

}
