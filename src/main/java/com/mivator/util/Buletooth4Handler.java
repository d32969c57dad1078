/*
 * Turns Android messages, keyed by Bluetooth4Helper constants, into subclass callbacks and drives
 * a bound Bluetooth4Service. A MESSAGE_SEARCH message stores the device name and address, drops
 * any earlier binding and binds the service. Once the service is bound, the ServiceConnection
 * makes this handler the service's messageHandler, initializes the service and connects to the
 * stored address. Later close, reconnect and send messages act on the service only while a bound
 * instance is held. Subclasses must implement onRead; the other callbacks are empty hooks to
 * override.
 */
package com.mivator.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.privano.ch.btutil.ByteUtils;

public abstract class Buletooth4Handler extends Handler
{
	private static final String TAG = Buletooth4Handler.class.getSimpleName();
	private Context				context;
	private String				mDeviceAddress;
	private String				mDeviceName;
	/**
	 * Set in onServiceConnected and cleared on service disconnect or MESSAGE_CLOSE_DEVICE;
	 * handleMessage checks it for null before each use.
	 */
	private Bluetooth4Service	mBluetooth4Service;
	

	public Buletooth4Handler(Context cxt)
	{
		context = cxt;
	}

	public void onConnecting(String deviceName, String deviceAddress)
	{

	}

	public void onConnected(String deviceName, String deviceAddress)
	{

	}

	public void onConnectFail(String failMessage)
	{

	}

	public void onDisConnected(String devicename, String deviceaddress)
	{

	}

	/**
	 * Receives msg.obj cast to String[] and msg.arg1 as the length from a MESSAGE_READ message.
	 */
	public abstract void onRead(String[] data, int length);
	public void onWrite(byte[] bdata, int nLen)
	{

	}

	public void onSearched(String deviceName, String deviceAddress)
	{
		
	}

	public void onProfile(String serviceUuid, String characteristicUuid)
	{

	}

	
	
	
	/**
	 * The same instance is passed to bindService and unbindService, so each unbind targets the
	 * binding made here.
	 */
	private final ServiceConnection	mServiceConnection	= new ServiceConnection()
	{
		public void onServiceConnected(ComponentName componentname, IBinder ibinder)
		{
			Log.i(TAG,"dev==onServiceConnected():mServiceConnection");
			mBluetooth4Service = ((Bluetooth4Service.LocalBinder) ibinder).getService();
			// The handler is assigned before initialize and connect so that state changes the
			// service posts come back to handleMessage.
			mBluetooth4Service.messageHandler = Buletooth4Handler.this;
			if (!mBluetooth4Service.initialize())
			{
				onConnectFail("启动蓝牙设备失败！");
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
			else
			{
				// Connects to the address stored by the most recent MESSAGE_SEARCH; a false result
				// is reported through onConnectFail.
				if (!mBluetooth4Service.connect(mDeviceAddress))
				{
					onConnectFail("连接蓝牙失败！");
					
				}
			}
		}
		
		public void onServiceDisconnected(ComponentName componentname)
		{
			mBluetooth4Service = null;
		}
	};
	
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// arg1 values 2, 1 and 0 mean connected, connecting and disconnected; other values are
		// ignored. Name and address are the ones the MESSAGE_SEARCH case last stored.
		case Bluetooth4Helper.MESSAGE_STATE_CHANGE: // connection state changed, new state in arg1
			switch (msg.arg1)
			{
			case Bluetooth4Helper.STATE_CONNECTED:
				onConnected(mDeviceName, mDeviceAddress);
				break;
			case Bluetooth4Helper.STATE_CONNECTING:
				onConnecting(mDeviceName, mDeviceAddress);
				break;
			case Bluetooth4Helper.STATE_DISCONNECTED:
				onDisConnected(mDeviceName, mDeviceAddress);
				break;
			}
			break;
		case Bluetooth4Helper.MESSAGE_READ: // data read
			String[] readBuf = (String[]) msg.obj;
			onRead(readBuf, msg.arg1);
			break;
		case Bluetooth4Helper.MESSAGE_WRITE: // data written
			Log.i(TAG,"dev==写数据操作！");
			onWrite((byte[]) msg.obj, msg.arg1);
			break;
		case Bluetooth4Helper.MESSAGE_SEARCH: // device found, obj is "name@address"; bind the service to connect
			String mDeviceAddress1 = (String) msg.obj;
			// An obj of "name@addr" gives name "name" and address "addr"; a string without "@"
			// throws ArrayIndexOutOfBoundsException.
			mDeviceAddress = mDeviceAddress1.split("@")[1];
			mDeviceName = mDeviceAddress1.split("@")[0];
			final Intent gattServiceIntent = new Intent(context, Bluetooth4Service.class);
			try
			{
				// Drops any earlier binding before binding again; unbindService throws
				// IllegalArgumentException when nothing is bound, which is caught and logged.
				context.unbindService(mServiceConnection);

			}
			catch (Exception e)
			{
				Log.i(TAG,"dev==异常："+e.getMessage());
			}
			onSearched(mDeviceName, mDeviceAddress);
			// BIND_AUTO_CREATE starts the service if needed; the connect step happens later, in
			// onServiceConnected.
			context.bindService(gattServiceIntent, mServiceConnection, context.BIND_AUTO_CREATE);
			break;
		case Bluetooth4Helper.MESSAGE_CLOSE_DEVICE: // stop the connection
			if (mBluetooth4Service != null)
			{
				mBluetooth4Service.close();
				try
				{
					context.unbindService(mServiceConnection);
				}
				catch (Exception e)
				{
					Log.i(TAG,"dev==异常："+e.getMessage());
				}
				// Clearing the reference makes later reconnect and send messages do nothing until
				// a new search binds again.
				mBluetooth4Service = null;
			}
			break;
		case Bluetooth4Helper.MESSAGE_RECONNECT: // reconnect
			if (mBluetooth4Service != null)
			{
				// The boolean result is ignored here, so a failed reconnect produces no
				// onConnectFail.
				mBluetooth4Service.connect(mDeviceAddress);
			}
			break;
		case Bluetooth4Helper.MESSAGE_SENDDATA: // send hex string
			String writeBuf = (String) msg.obj;
			if (mBluetooth4Service != null)
			{
				// The hex string is converted to bytes by ByteUtils; the data is dropped when no
				// service is bound.
				mBluetooth4Service.writeData(ByteUtils.hexStringToBytes(writeBuf));
			}
			break;
		case Bluetooth4Helper.MESSAGE_SET_PROFILE: // service discovered
			// Reports the fixed UUID constants from Bluetooth4Helper, not anything carried in the
			// message.
			onProfile(Bluetooth4Helper.UUID_COMMUNICATION_SERVICE,
					Bluetooth4Helper.UUID_COMMUNICATION_CHARACTERISTIC);
			break;
		}
	}
}
