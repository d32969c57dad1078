/*
 * Starts BLE scanning for a device and reports matches to a Handler supplied by the caller.
 * startBluetooth checks for BLE support, gets the adapter, replaces the single static helper,
 * turns the adapter on if needed and starts scanning, two seconds later when it had to switch the
 * radio on. Scanning runs in 10-second windows that restart while no match has been seen; each
 * advertisement whose name contains a fixed substring posts MESSAGE_SEARCH with "name@address".
 * The static stop, reconnect and send methods only post messages to that same Handler, so they
 * need startBluetooth to have run first, and the real work is done by whoever handles those
 * messages.
 */
package com.mivator.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

public class Bluetooth4Helper {

    private final static String TAG = Bluetooth4Helper.class.getSimpleName();
    /**
     * Set anew by each startBluetooth call that gets an adapter; every static method below reads
     * it.
     */
    private static Bluetooth4Helper helper = null;
    //未连接设备
    public static final int STATE_DISCONNECTED = 0;
  //正在连接
    public static final int STATE_CONNECTING = 1;
    //已连接
    public static final int STATE_CONNECTED = 2;
    //连接状态变化
    public static final int MESSAGE_STATE_CHANGE = 1;
  //读取数据
    public static final int MESSAGE_READ = 2;
    //写入数据
    public static final int MESSAGE_WRITE = 3;
    //搜索设备
    public static final int MESSAGE_SEARCH = 4;
    //关闭连接
    public static final int MESSAGE_CLOSE_DEVICE = 5;
    //重新连接
    public static final int MESSAGE_RECONNECT = 6;
    //发送数据
    public static final int MESSAGE_SENDDATA = 7;
    //设置通知属性
    public static final int MESSAGE_SET_PROFILE = 8;

    //搜搜设备时长10秒
    private static final long SCAN_PERIOD = 10000;


    //服务uuid
    public static String UUID_COMMUNICATION_SERVICE = "0000f5e0-494c-4f47-4943-544543480000";
    //特征值
    public static String UUID_COMMUNICATION_CHARACTERISTIC = "0000f5e1-494c-4f47-4943-544543480000";
    /**
     * 蓝牙设备的地址
     */
    private String mDeviceAddress;
    /**
     * 蓝牙设备的名字
     */
    private String mDeviceName;
    
    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * 是否找到指定的蓝牙设备
     */
    private boolean foundDevice;

    /**
     * 是否正在扫描
     */
    private boolean mScanning;

    /**
     * The last matching device the scan callback saw.
     */
    private BluetoothDevice currdevice;

    /**
     * Handler：用来传递和分发消息
     */
    private Handler messageHandler = null;


	/**
	 * 启动蓝牙
	 */
	public static boolean startBluetooth(Context cxt, Handler mHandler) {

        Log.i(TAG, "dbg===开始启动蓝牙");
		// 首先检查BLE
		if (!cxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log.e(TAG, "dbg===不支持蓝牙");
			return false;
		}
        /**********************蓝牙适配器  可以做初始化操作*****************************************************************/
        final BluetoothManager bluetoothManager = (BluetoothManager) cxt.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "dbg===mBluetoothAdapter is null");
            return false;
        }


		// The helper is created before the enable attempt, so even when enable fails and false is
		// returned, the static reference already points to the new instance.
		helper = new Bluetooth4Helper();
		helper.messageHandler = mHandler;
		helper.bluetoothAdapter = mBluetoothAdapter;
		if (!mBluetoothAdapter.isEnabled()) {
			// enable() returns before the radio is actually on, so the first scan waits 2000 ms.
			// new Handler() binds to the calling thread's Looper, so the caller must be on a
			// thread that has one, such as the main thread.
			if (!mBluetoothAdapter.enable()) {
				return false;
			}
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    helper.scanLeDevice(true);
                }
            }, 2 * 1000);
		} else {
			helper.scanLeDevice(true);
		}
		return true;
	}

	/**
	 * 关闭蓝牙
	 */
	public static void stopBluetooth() {
		// This only posts MESSAGE_CLOSE_DEVICE; the Handler's owner must do the closing.
		helper.messageHandler.obtainMessage(MESSAGE_CLOSE_DEVICE).sendToTarget();
	}

	/**
	 * 重新连接
	 */
	public static void reConnectBluetooth() {
		helper.messageHandler.obtainMessage(MESSAGE_RECONNECT).sendToTarget();
	}

	/**
	 * 发送数据
	 */
	public static void sendData(String strData) {
		// strData travels as Message.obj, with -1 in both arg fields.
		helper.messageHandler.obtainMessage(MESSAGE_SENDDATA,-1,-1,strData).sendToTarget();
	}

    /**
     * 扫描指定的蓝牙设备
     * 只搜索10秒
     * @param enable 是否扫描
     */
    private void scanLeDevice(final boolean enable) {
        // Each enabled call schedules its own stop 10 s later, and that stop starts a new window
        // if foundDevice is still false. A match does not end the current window early; scanning
        // simply runs until the window ends.
        if (enable) {// 扫描
            // Reset for each window, so the check when the window ends reflects only this window.
            foundDevice = false;
            //10秒后停止扫描

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 停止扫描
                     */
                    try {
                        mScanning = false;
                        // The same callback object must be passed to stop and start, or the scan
                        // is not stopped.
                        bluetoothAdapter.stopLeScan(mLeScanCallback);
                        /**
                         * 如果没有发现设备，继续扫描
                         */
                        if (!foundDevice) {
                            scanLeDevice(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, SCAN_PERIOD);
            mScanning = true;
            //开始扫描
            bluetoothAdapter.startLeScan(mLeScanCallback);

        } else {//停止扫描
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * 搜索到设备
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {


        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            mDeviceName = device.getName();
            Log.i(TAG, String.valueOf(mDeviceName));
            // A device matches when its name is non-null and contains the fixed substring
            // anywhere; unnamed devices are skipped. Nothing here suppresses repeats, so one
            // device can be posted once per advertisement it sends.
            if (mDeviceName != null && mDeviceName.indexOf("CVTE") >= 0) {

                currdevice = device;
                mDeviceAddress = device.getAddress();

                foundDevice = true;
                // obj is the device name and address joined by '@', for example a name N and
                // address A give "N@A".
                messageHandler.obtainMessage(MESSAGE_SEARCH, -1, -1, mDeviceName + "@" + mDeviceAddress).sendToTarget();
            }

        }
    };


}
