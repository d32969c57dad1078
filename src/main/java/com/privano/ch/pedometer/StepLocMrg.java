/*
 * Stores a list of CoordInfo per date string in the "zkjk_coords" preferences, serialized to a
 * string with SerializUtil. Reads and writes are keyed by the same date string, and clear wipes
 * every date.
 */
package com.privano.ch.pedometer;

import android.content.Context;
import android.content.SharedPreferences;

import com.privano.cache.SerializUtil;
import com.privano.ch.mode.CoordInfo;

import java.util.ArrayList;

/**
 * 计步器位置数据保存类
 */
public class StepLocMrg
{

	private static final String TN_NAME = "zkjk_coords";

	public static void addCoord(Context cxt, String time, ArrayList<CoordInfo> infos)
	{
		// A null list writes nothing and leaves any stored value for that date. A serialization
		// failure is only printed.
		if (infos != null)
		{
			try
			{				
				SharedPreferences zpr = cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE);
				zpr.edit().putString(time, SerializUtil.toString(infos)).commit();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<CoordInfo> getCoord(Context cxt, String time)
	{
		SharedPreferences zpr = cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE);
		String json = zpr.getString(time, null);
		ArrayList<CoordInfo> list;
		// Both a missing date and a failed deserialization give a new empty list, so callers get a
		// non-null list in every case.
		if (json == null)
		{
			list = new ArrayList<CoordInfo>();
		} else
		{
			try
			{
				list = (ArrayList<CoordInfo>) SerializUtil.fromString(json.toString());
			} catch (Exception e)
			{
				e.printStackTrace();
				list = new ArrayList<CoordInfo>();
			}
		}
		return list;
	}

	public final static void clear(Context cxt)
	{
		SharedPreferences zpr = cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE);
		zpr.edit().clear().commit();
	}
}
