/*
 * Queries the telephony carriers provider once, in the constructor, for rows where current=1, and
 * copies each row's id, proxy, port and apn into an ApnObject kept in a list. getApn reads that
 * list by position, so any position at or beyond the number of rows found throws
 * IndexOutOfBoundsException, including when the query returned null or no rows.
 */
package com.privano.apn;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class QueryApnList {
    private static final Uri	ALL_APN_URI	= Uri.parse("content://telephony/carriers");
    private ArrayList<ApnObject>		apnList	= new ArrayList<ApnObject>();

    public QueryApnList(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(ALL_APN_URI, null, "current=1", null, null);
        int id;
        String apn;
        String proxy;
        int port;
        if (c != null && c.moveToFirst()) {
            do {
                id = c.getInt(c.getColumnIndex("_id"));
                // The name column is read, but its value is not kept.
                c.getString(c.getColumnIndex("name"));
                proxy = c.getString(c.getColumnIndex("proxy"));
                port = c.getInt(c.getColumnIndex("port"));
                apn = c.getString(c.getColumnIndex("apn"));
                ApnObject apnS = new ApnObject();
                apnS.apn = apn;
                apnS.id = id;
                apnS.proxy = proxy;
                apnS.port = port;
                apnList.add(apnS);
            } while (c.moveToNext());
        }
        // The cursor is closed whether or not any rows were read.
        if (c != null) {
            c.close();
        }
    }

    public ApnObject getApn(int position) {
        return apnList.get(position);
    }
}
