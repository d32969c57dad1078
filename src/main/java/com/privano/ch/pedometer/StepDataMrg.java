/*
 * Uploads daily step counts that have not been sent yet and remembers per date which ones the
 * server accepted. checkUpdateData takes the last 30 dates from StepMrg and keeps those whose flag
 * in the "zkjk_step_data" preferences is 0. It posts their counts asynchronously with request id
 * 1. onSussece routes the reply to parseUpdateData, which sets the flags to 1 on success and tells
 * the optional OnUpdateListener either way.
 */
package com.privano.ch.pedometer;

import android.content.Context;

import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.UrlMrg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计步器数据上传
 */
public class StepDataMrg implements OnHttpListener
{
	private static final String TN_NAME = "zkjk_step_data";
	/**
	 * Dates gathered by checkUpdateData, waiting for the server reply. The list is instance state,
	 * so each call adds to what earlier calls left.
	 */
	private ArrayList<String> date = new ArrayList<String>();
	private Context mContext;
	private OnUpdateListener mListener;

	public StepDataMrg(Context cxt)
	{
		this.mContext = cxt;
	}

	/**
	 * 计步器每天数据的上传状态（为了判断是否从没上传过）
	 * @param cxt
	 * @param time 日期
	 * @param type 0：表示从来没上传过该日期 ， 1表示已上传过
	 */
	public static void setUpdateType(Context cxt, String time, int type)
	{
		// The key is the date string, such as "yyyy-MM-dd" from StepMrg.getDateList, and the value
		// is the upload flag.
		cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE).edit().putInt(time, type).commit();
	}

	public static int getUpdateType(Context cxt, String time)
	{
		// A date never written reads as 0, so new days count as not uploaded.
		int type = cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE).getInt(time, 0);
		return type;
	}

	public static void clear(Context cxt)
	{
		cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 检查更新数据
	 */
	public void checkUpdateData()
	{
		try
		{
			System.out.println("开始检查更新...");
			List<String> dateList = StepMrg.getDateList(mContext);
			int size = dateList.size();
			JSONArray paramStr = new JSONArray();
			JSONArray paramCoord = new JSONArray();
			for (int i = 0; i < size; i++)
			{
				String time = dateList.get(i);
				int type = getUpdateType(mContext, time);
				// Only dates whose flag is still 0 go into the request. paramStr and paramCoord
				// get one entry each per such date, so their indexes line up.
				if (type == 0)
				{
					date.add(time);

					JSONObject paramStrObject = new JSONObject();
					paramStrObject.put("date", time);
					paramStrObject.put("theyCount", StepMrg.getStepByDate(mContext, time));
					paramStr.put(paramStrObject);

					JSONObject paramCoordObject = new JSONObject();
					paramCoordObject.put("value", null);
					paramCoord.put(paramCoordObject);
				}
			}
			// The request is sent even when no date is pending, in which case both arrays are
			// "[]".
			PrivanoHttp http = new PrivanoHttp(mContext, UrlMrg.WALK_MATCH_ADD_DATA);
			http.setPostValueForKey("paramCoord", paramCoord.toString());
			http.setPostValueForKey("paramStr", paramStr.toString());
			http.setOnHttpListener(1, this);
			http.startAsynchronous();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache)
	{
		switch (what)
		{
		case 1:
			parseUpdateData(data, fromCache);
			break;
		default:
			break;
		}
	}

	private void parseUpdateData(byte[] data, boolean fromCache)
	{
		try
		{
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			// A result code of 1 means success. The listener hears of it before any flag is
			// written.
			if (packet.getResultCode() == 1)
			{
				if (mListener != null)
					mListener.onUpdateSucces();
				int size = date.size();
				for (int i = 0; i < size; i++)
				{
					String time = date.get(i);
					// The date equal to KWUtil.getDate2() keeps flag 0, so it is sent again on the
					// next check while its count may still grow.
					if (time.equals(KWUtil.getDate2()))
					{
						System.out.println("今天..." + time);
					} else
					{
						System.out.println("更新数据的日期：" + time);
						setUpdateType(mContext, time, 1);
					}
				}
			} else
			{
				if (mListener != null)
					mListener.onUpdateFiald();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			if (mListener != null)
				mListener.onUpdateFiald();
		}
	}

	@Override
	public void onFialed(int what, int errorCode)
	{
		if (mListener != null)
			mListener.onUpdateFiald();
	}

	public void setUpdateListener(OnUpdateListener listener)
	{
		mListener = listener;
	}

	interface OnUpdateListener
	{
		void onUpdateSucces();

		void onUpdateFiald();
	}
}
