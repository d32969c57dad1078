/*
 * Shows a drop-down menu list in a popup window of fixed width, with a text on each row and an
 * optional icon to its left. Texts and icons are kept in two parallel lists that the inner adapter
 * reads by position, and each add call appends to a list and refreshes the view. A tap on a row
 * closes the popup and then reports the row's position to the listener.
 */
package com.privano.ch.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privano.ch.R;

/**
 * c:标题栏右上角弹出的菜单
 */
public class CustomMenuPopWindow extends PopupWindow {

	/**
	 * c:点击第index项(从0开始，与addItems的顺序一致)
	 */
	public interface OnItemClickListener {
		public void onItemClick(int index);
	}

	private Context mContext;
	private List<String> mItems = new ArrayList<String>();
	/**
	 * Icon resource ids, matched to the texts by position; this list may be shorter than the
	 * texts.
	 */
	private List<Integer> mPics = new ArrayList<Integer>();
	private OnItemClickListener mListener;
	private MenuAdapter mAdapter;

	public CustomMenuPopWindow(Context context) {
		super(context);
		mContext = context;
		View layout = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) layout.findViewById(R.id.listView);
		mAdapter = new MenuAdapter();
		listView.setAdapter(mAdapter);
		// The popup is dismissed before the listener runs, and the position equals the text's
		// index because no header is added to this list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		setContentView(layout);
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.popmenu_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside touch and focus lets a tap outside the popup
		// or the back key close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * c:添加菜单文字
	 */
	public void addItems(String[] items) {
		mItems.addAll(Arrays.asList(items));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * c:添加菜单图标，与文字按顺序对应
	 */
	public void addItemsPic(Integer[] pics) {
		mPics.addAll(Arrays.asList(pics));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showAsDropDown(View anchor) {
		showAsDropDown(anchor, 0, mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pomenu_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.textView);
			tv.setText(mItems.get(position));
			// Rows without a matching icon get 0, which sets no drawable on that side.
			int pic = position < mPics.size() ? mPics.get(position) : 0;
			tv.setCompoundDrawablesWithIntrinsicBounds(pic, 0, 0, 0);
			return convertView;
		}
	}
}
