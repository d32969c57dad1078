/*
 * Keeps one shared partial wake lock so the CPU can run with the screen off, and offers a call
 * that briefly lights the screen. acquireWakeLock creates the lock on first use and re-acquires
 * the same one after that. releaseWakeLock drops the reference, so the next acquire builds a new
 * lock.
 */
package com.privano.ch.pedometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

public class PowerMrg
{
	private static final String TAG = "chenai";
	private static WakeLock wakeLock;
	
	/**
	 * 唤醒CPU
	 */
	@SuppressLint("Wakelock")
	public static void acquireWakeLock(Context cxt)
	{
		try
		{
			Log.e(TAG, "唤醒CPU");

			if (wakeLock == null)
			{
				PowerManager pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, cxt.getPackageName());
			} else
			{
				try
				{
					// Wake locks count references by default, so releasing before acquiring again
					// keeps repeated calls from stacking up holds. A failure here, such as the
					// lock not being held, is ignored.
					wakeLock.release();//先释放下
				} catch (Exception e1)
				{
				}
			}
			wakeLock.acquire();
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "问题：唤醒");
		}
	}

	/**
	 * 灭屏CPU
	 */
	public static void releaseWakeLock()
	{
		// A lock that exists but is not held keeps its reference, and a later acquire reuses it.
		if (wakeLock != null && wakeLock.isHeld())
		{
			Log.e(TAG, "熄灭CPU");
			wakeLock.release();
			wakeLock = null;
		}
	}

	
	@SuppressWarnings("deprecation")
    public static void openScreen(Context cxt){
	    PowerManager pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);       
        
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken. The lock is released at
        // once, so this only wakes the display and holds nothing.
        WakeLock wl = pm.newWakeLock(
        
        PowerManager.ACQUIRE_CAUSES_WAKEUP |  
        
        PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        
        wl.acquire();   
        
        wl.release();	
	}
}
