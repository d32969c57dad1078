/*
 * Replaces the stored doctor list: it opens the local database file and deletes the DoctorInfo
 * rows matched by an empty condition, then saves each entry of the given list in order.
 */
package com.privano.ch.util;

import android.content.Context;

import com.privano.FinalDb;
import com.privano.ch.mode.DoctorInfo;

import java.util.ArrayList;

/**
 * 医生列表的本地存储 (表 DoctorInfo_0)
 */
public class DoctorsMrg {

	private static final String DB_NAME = "wojk.db";

	/**
	 * 用新列表替换本地保存的医生
	 */
	public static void saveList(Context context, ArrayList<DoctorInfo> list) {
		FinalDb db = FinalDb.create(context, DB_NAME);
		db.deleteByWhere(DoctorInfo.class, "");
		// A null list fails here with a NullPointerException, after the delete has already run.
		for (DoctorInfo info : list) {
			db.save(info);
		}
	}
}
