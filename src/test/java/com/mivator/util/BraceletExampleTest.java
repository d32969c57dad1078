package com.mivator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.privano.ch.btutil.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Example of the BLE bracelet library (com.mivator.util): start it with a Buletooth4Handler, and it
 * finds the bracelet (a device whose name holds "CVTE"), binds Bluetooth4Service, connects, turns on
 * the step notifications and hands each notification to onRead as {steps, mileage, intensity}.
 * Robolectric's Bluetooth shadows play the phone's adapter and the bracelet. An app that uses the
 * library declares the service in its manifest: <service android:name="com.mivator.util.Bluetooth4Service"/>.
 */
@RunWith(RobolectricTestRunner.class)
public class BraceletExampleTest {

	private final List<String> events = new ArrayList<String>();
	private String[] steps;
	private byte[] written;

	@Test
	public void readsTheStepsABraceletNotifies() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		Bluetooth4Service service = Robolectric.setupService(Bluetooth4Service.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Bluetooth4Service.class),
				service.onBind(null));

		// The library: start it with a handler that receives what the bracelet does.
		assertTrue(Bluetooth4Helper.startBluetooth(app, new Buletooth4Handler(app) {
			@Override
			public void onSearched(String name, String address) {
				events.add("found " + name);
			}

			@Override
			public void onConnected(String name, String address) {
				events.add("connected " + name);
			}

			@Override
			public void onProfile(String serviceUuid, String characteristicUuid) {
				events.add("notifying " + characteristicUuid);
			}

			@Override
			public void onRead(String[] data, int length) {
				steps = data;
			}

			@Override
			public void onWrite(byte[] data, int length) {
				written = data;
			}
		}));

		// The bracelet: answers the scan, offers the communication service, and notifies.
		BluetoothDevice band = adapter.getRemoteDevice("C0:FF:EE:00:00:01");
		shadowOf(band).setName("CVTE Band");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
		BluetoothGattService communication = new BluetoothGattService(
				UUID.fromString(Bluetooth4Helper.UUID_COMMUNICATION_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(
				UUID.fromString(Bluetooth4Helper.UUID_COMMUNICATION_CHARACTERISTIC),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		communication.addCharacteristic(data);
		shadowOf(gatt).addDiscoverableService(communication);
		shadowOf(gatt).notifyConnection(band.getAddress());
		shadowOf(Looper.getMainLooper()).idle();

		// A step notification: 0x012C = 300 steps, 2 km, intensity 5.
		data.setValue(ByteUtils.hexStringToBytes("0000000000012C020500"));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("found CVTE Band", "connected CVTE Band",
				"notifying " + Bluetooth4Helper.UUID_COMMUNICATION_CHARACTERISTIC), events);
		assertArrayEquals(new String[] { "300", "2", "5" }, steps);

		// A command to the bracelet goes to the communication characteristic; the notifications stay on.
		Bluetooth4Helper.sendData("0A0B0C");
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(ByteUtils.hexStringToBytes("0A0B0C"), data.getValue());
		assertArrayEquals(ByteUtils.hexStringToBytes("0A0B0C"), written);
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				data.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getValue());

		Bluetooth4Helper.stopBluetooth();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(gatt).isClosed());
	}
}
