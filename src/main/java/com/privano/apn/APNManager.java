/*
 * Takes entry 0 of QueryApnList as the current APN; a SecurityException or
 * IndexOutOfBoundsException while reading it gives null instead.
 */
package com.privano.apn;

import android.content.Context;

/**
 * 当前APN (用于移动网络代理)
 */
public class APNManager {

    /**
     * 当前APN; 无权读取APN表或没有当前APN时返回null (即不用代理)
     */
    public static ApnObject getCurrentAPN(Context context) {
        try {
            return new QueryApnList(context).getApn(0);
        } catch (SecurityException e) {
            return null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
