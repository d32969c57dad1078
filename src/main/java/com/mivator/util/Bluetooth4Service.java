/*
 * A bound Android service that owns one GATT connection to a BLE device and relays its events to a
 * public Handler. A client binds, gets the instance through LocalBinder, sets messageHandler,
 * calls initialize, then calls connect with an address. Once connected, the callback discovers
 * services, indexes every characteristic by service and characteristic UUID, and for the
 * communication characteristic turns on notifications and keeps that characteristic for writeData.
 * Notifications of exactly 10 bytes are decoded into three numbers and posted as MESSAGE_READ;
 * state changes, reads and writes are posted under the message codes from Bluetooth4Helper.
 * Unbinding closes the GATT.
 */
package com.mivator.util;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 服务
 */
public class Bluetooth4Service extends Service {
	private final static String TAG = Bluetooth4Service.class.getSimpleName();
	/**
	 * The standard Client Characteristic Configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it asks the peripheral to send notifications.
	 */
	private static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	private String mBluetoothDeviceAddress;
	/**
	 * Starts as disconnected and changes only through setState.
	 */
	private int mConnectionState = Bluetooth4Helper.STATE_DISCONNECTED;

	/**
	 * Handler：用来传递和分发消息
	 */
	public Handler messageHandler = null;

	/**
	 * Assigned during service discovery; writeData does nothing while it is null.
	 */
	private BluetoothGattCharacteristic dataGattCharacteristic = null;
	/**
	 * Maps service UUID to a map from characteristic UUID to characteristic; rebuilt on each
	 * successful discovery.
	 */
	private HashMap<String, HashMap<String, BluetoothGattCharacteristic>> availableServiceData = new HashMap<String, HashMap<String, BluetoothGattCharacteristic>>();


	/**
	 * 设置待连接状态
	 * 
	 * @param newState
	 *            当前的连接状态
	 */
	private void setState(int newState) {
		// Each change is stored and also sent as MESSAGE_STATE_CHANGE, with the new state in arg1.
		Log.i(TAG, "setState() " + mConnectionState + " -> " + newState);
		mConnectionState = newState;
		// Pass the new state to the Handler
		if (messageHandler != null) {
			messageHandler.obtainMessage(Bluetooth4Helper.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
		}
	}

	public int getState() {
		return mConnectionState;
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "setCharacteristicNotification BluetoothAdapter not initialized");
			return;
		}
		// This only turns on local delivery of notifications; the descriptor write below is what
		// asks the peripheral to send them, and it happens only for the communication
		// characteristic.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		// Used only to log how many descriptors the characteristic has.
		List<BluetoothGattDescriptor> lb = characteristic.getDescriptors();
		if (Bluetooth4Helper.UUID_COMMUNICATION_CHARACTERISTIC.equals(characteristic.getUuid().toString())) {
			Log.i(TAG, characteristic.getUuid().toString() + " descriptor size=" + lb.size());

			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
					.fromString(CLIENT_CHARACTERISTIC_CONFIG));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// The write is asynchronous, so MESSAGE_SET_PROFILE below is posted once the request
			// is issued, before onDescriptorWrite confirms it.
			mBluetoothGatt.writeDescriptor(descriptor);
			if (messageHandler != null) {
				messageHandler.obtainMessage(Bluetooth4Helper.MESSAGE_SET_PROFILE).sendToTarget();
			}
		}
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "readCharacteristic BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "writeCharacteristic BluetoothAdapter not initialized");
			return;
		}

		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	// 通过写特征值发送数据
	public void writeData(byte[] b) {
		// Needs a live GATT and a finished discovery; otherwise it returns silently. The bytes are
		// logged as spaced hex, so {0x01, 0xAB} logs "01 AB ". The write is asynchronous, and its
		// result comes to onCharacteristicWrite.
		if (mBluetoothAdapter == null || mBluetoothGatt == null || dataGattCharacteristic == null) {
			Log.w(TAG, "writeCharacteristic BluetoothAdapter not initialized");
			return;
		}

		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			stringBuilder.append(String.format("%02X ", b[i]));
		}
		Log.i(TAG, "dbg==写数据" + stringBuilder.toString());

		dataGattCharacteristic.setValue(b);
		mBluetoothGatt.writeCharacteristic(dataGattCharacteristic);
	}

	// Implements callback methods for GATT events that the app cares about. For example,connection change and services discovered.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// status is not checked; only newState decides. CONNECTED is posted before discovery
			// starts, so listeners hear of the connection before dataGattCharacteristic is set.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				setState(Bluetooth4Helper.STATE_CONNECTED);
				mBluetoothGatt.discoverServices();
				Log.i(TAG, "dbg==搜索服务！");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "dbg==断开连接！");
				setState(Bluetooth4Helper.STATE_DISCONNECTED);
			}

		}

	
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "dbg==收到服务");
				if (mBluetoothGatt.getServices() != null) {
					// Cleared first so that entries from an earlier connection do not linger.
					availableServiceData.clear();
					for (BluetoothGattService gattService : mBluetoothGatt.getServices()) {
						String uuid = gattService.getUuid().toString();
						List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

						HashMap<String, BluetoothGattCharacteristic> charas = new HashMap<String, BluetoothGattCharacteristic>();
						for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
							// Notification setup happens only for the matching service and
							// characteristic pair, but every characteristic, matching or not,
							// still goes into charas.
							if (gattService.getUuid().toString().equals(Bluetooth4Helper.UUID_COMMUNICATION_SERVICE)
									&& gattCharacteristic.getUuid().toString()
											.equals(Bluetooth4Helper.UUID_COMMUNICATION_CHARACTERISTIC)) {

								setCharacteristicNotification(gattCharacteristic, true);

								dataGattCharacteristic = gattCharacteristic;

								Log.i(TAG, gattService.getUuid().toString() + " " + gattCharacteristic.getUuid().toString());
							}

							charas.put(gattCharacteristic.getUuid().toString(), gattCharacteristic);
						}

						availableServiceData.put(uuid, charas);
					}
				}
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.i(TAG, "dbg==1读数据");
			// Sends the raw bytes with their length in arg1; failed or empty reads are dropped.
			if (status == BluetoothGatt.GATT_SUCCESS && messageHandler != null) {
				if(characteristic.getValue() != null && characteristic.getValue().length > 0){
					messageHandler.obtainMessage(Bluetooth4Helper.MESSAGE_READ, characteristic.getValue().length, -1, characteristic.getValue()).sendToTarget();
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.i(TAG, "dbg==2读数据");
			if (messageHandler != null) {
				if (characteristic.getValue() != null && characteristic.getValue().length > 0) {
					StringBuilder stringBuilder = new StringBuilder();
					for (int i = 0; i < characteristic.getValue().length; i++) {
						stringBuilder.append(String.format("%02X ", characteristic.getValue()[i]));
					}
					Log.i(TAG, "dbg="+stringBuilder.toString());
					// Only 10-byte notifications are decoded; other lengths are just logged. Bytes
					// 5 and 6 form a big-endian 16-bit value, and bytes 7 and 8 are single
					// unsigned bytes. For example, bytes 5 to 8 = 01 2C 05 03 give 1*256+44 =
					// "300", "5" and "3".
					if(characteristic.getValue().length == 10){
						int steponeday = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
						int steponeday2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
						steponeday = steponeday*256+steponeday2;
						int mileageonday = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
						int intensityonehour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);

						String[] strs = new String[] { steponeday + "", mileageonday + "", intensityonehour + "" };
						
						// Same MESSAGE_READ code as onCharacteristicRead, but obj here is a
						// String[] of three decimal strings instead of byte[]. arg1 is 3, which a
						// 3-byte read would also carry, so only obj's type tells the two apart.
						messageHandler.obtainMessage(Bluetooth4Helper.MESSAGE_READ, 3, -1,strs).sendToTarget();
					}
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The write status is not checked: whatever value the characteristic holds is echoed
			// as MESSAGE_WRITE, with its length in arg1.
			if (messageHandler != null && characteristic.getValue() != null && characteristic.getValue().length > 0) {
				messageHandler.obtainMessage(Bluetooth4Helper.MESSAGE_WRITE, characteristic.getValue().length, -1,
					characteristic.getValue()).sendToTarget();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, "dbg==3写数据");
			super.onDescriptorWrite(gatt, descriptor, status);
			if (messageHandler != null) {
				if(descriptor.getValue() != null && descriptor.getValue().length > 0){
					// This fires for the notification-enable write, so MESSAGE_WRITE carries
					// ENABLE_NOTIFICATION_VALUE here; data from writeData comes to onCharacteristicWrite.
					messageHandler.obtainMessage(Bluetooth4Helper.MESSAGE_WRITE, descriptor.getValue().length, -1,
						descriptor.getValue()).sendToTarget();
				}
				
			}
		}
	};

	/**
	 * Lets a client in the same process reach this service instance directly once bound.
	 */
	public class LocalBinder extends Binder {
		public Bluetooth4Service getService() {
			return Bluetooth4Service.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "dbg===onUnbind");
		close();
		return super.onUnbind(intent);
	}

	private final IBinder mBinder = new LocalBinder();

	// return the communication Binder.
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "dbg===onBind");
		return mBinder;
	}

	/**
	 * Must run before connect, because connect and every GATT method return early while
	 * mBluetoothAdapter is null. The manager is fetched only once; the adapter is read again on
	 * each call.
	 */
	public boolean initialize() {
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		//此处之前存在mBluetoothManager就不再次初始化了
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}else {
			Log.i(TAG, "dbg====开始启动服务！");
		}
		return true;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Previously connected device. Try to reconnect.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			mBluetoothGatt.disconnect();

			if (mBluetoothGatt.connect()) {
				setState(Bluetooth4Helper.STATE_CONNECTING);
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the autoConnect parameter to false.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// autoConnect false asks for a direct connection, and results arrive in mGattCallback.
		// This path does not post CONNECTING and returns true without checking the result.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		if (mBluetoothGatt != null) {
			Log.d(TAG, "dbg===创建连接成功！");
		}
		// Remembered so that a later connect to the same address takes the reuse path above.
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "disconnect BluetoothAdapter not initialized ");
			return;
		}
		// DISCONNECTED is posted at once, before the link actually drops; the callback posts it
		// again when the drop is reported.
		setState(Bluetooth4Helper.STATE_DISCONNECTED);
		mBluetoothGatt.disconnect();
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure resources are released properly.
	 */
	public void close() {
		Log.i(TAG, "dbg==关闭蓝牙！");
		// After close, no further callbacks arrive, so mConnectionState keeps its last value, and
		// the next connect builds a new GATT.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

}
