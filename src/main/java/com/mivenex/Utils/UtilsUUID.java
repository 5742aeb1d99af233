/*
 * Returns the default Bluetooth adapter's own MAC address string.
 */
package com.mivenex.Utils;

import android.bluetooth.BluetoothAdapter;

public class UtilsUUID {

	public static String getClientBtMac() {
		return BluetoothAdapter.getDefaultAdapter().getAddress();
	}
}
