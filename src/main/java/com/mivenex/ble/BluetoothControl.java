/*
 * Keeps one GATT link to the module in static fields and routes its traffic. connect() creates a
 * fresh command handler and starts the connection, and the shared callback then discovers services
 * and enables notifications on the serial characteristic. Only after that does it store the
 * characteristic and mark the handler connected, so isConnected() means the link is ready. Each
 * notification reaches the handler as uppercase hex. A disconnect clears the characteristic, marks
 * the handler disconnected and closes the GATT. sendCfg and onReadRemoteRssi use the stored link,
 * so they need a prior connect.
 */
package com.mivenex.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.mivenex.Utils.Hex;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;

import java.util.UUID;

// the app's link to the HM01 module: its UART service FFE0, serial characteristic FFE1
public class BluetoothControl {

	static final UUID UART = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * This is the standard Client Characteristic Configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it makes the peer send notifications.
	 */
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static IBleCmd _ble;
	private static BluetoothGatt _gatt;
	private static BluetoothGattCharacteristic _serial;

	public static void connect(Context ctx, BluetoothDevice dev) {
		_ble = new BleHM01();
		// A new handler replaces any earlier one, so earlier connection state does not carry over.
		_gatt = dev.connectGatt(ctx, false, _callback);
	}

	// callers hand their CmdRequest to its sendCmd
	public static IBleCmd bleCmd() {
		return _ble;
	}

	public static boolean isConnected() {
		return _serial != null;
	}

	public static void sendCfg(String hex) {
		// The characteristic is null until services are discovered, so this needs a connected
		// link; "A1B2" goes out as two bytes.
		_serial.setValue(Hex.hex2byte(hex));
		_gatt.writeCharacteristic(_serial);
	}

	public static TreeNode bleCfg() {
		TreeNode cfg = new TreeNode();
		// A missing key gives mode "".
		cfg.set("mode", UtilsApp.gsAppCfg().get("application.btble.OF.mode"));
		return cfg;
	}

	public static void onReadRemoteRssi() {
		_gatt.readRemoteRssi();
	}

	private static final BluetoothGattCallback _callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Services must be discovered before the serial characteristic can be looked up.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Cleared before the handler is told, so isConnected() is already false when
				// setConnect(false) runs.
				_serial = null;
				_ble.setConnect(false);
				gatt.close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattCharacteristic serial = gatt.getService(UART).getCharacteristic(SERIAL);
			gatt.setCharacteristicNotification(serial, true);
			BluetoothGattDescriptor cccd = serial.getDescriptor(CCCD);
			cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(cccd);
			// The characteristic is stored only after notifications are requested, so the
			// connected state means the link can both write and receive.
			_serial = serial;
			_ble.setConnect(true);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			// The bytes 0x0D 0x0A reach the handler as "0D0A"; the boolean it returns is not used.
			_ble.onRecvice(Hex.byte2hex(ch.getValue()));
		}
	};
}
