/*
 * Runs one lock command end to end against a simulated BLE module under Robolectric. The test
 * builds the module's GATT service, connects through BluetoothControl, and lets the shadow GATT
 * report the services and the connection. The module's notifications are fed in through
 * fromModule, which also drains the main looper so that posted results run. A Handler on slot 1
 * prints the command's retcode, and the written bytes show what reached the module. The later
 * status notification is read back from the current device's lloc node.
 */
package com.mivenex.ble;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.mivenex.Cmd.CmdHelper;
import com.mivenex.Cmd.CmdRequest;
import com.mivenex.Utils.Hex;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

// Locks the car through BluetoothControl; Robolectric's shadow GATT plays the HM01 module.
// mvn -q test -Dtest=BleExample -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class BleExample {

	@Test
	public void lockTheCar() {
		// the module: UART service FFE0, serial characteristic FFE1
		BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(BluetoothControl.SERIAL,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
		// The descriptor must exist, because BluetoothControl looks it up by CCCD and writes to it
		// during service discovery.
		serial.addDescriptor(new BluetoothGattDescriptor(BluetoothControl.CCCD, 0));
		BluetoothGattService uart = new BluetoothGattService(BluetoothControl.UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		uart.addCharacteristic(serial);
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		ShadowBluetoothDevice sdev = Shadow.extract(dev);

		// connect() calls connectGatt, so the shadow device records a GATT only after this line;
		// the extraction below depends on that order.
		BluetoothControl.connect(RuntimeEnvironment.getApplication(), dev);
		BluetoothGatt gatt = sdev.getBluetoothGatts().get(0);
		ShadowBluetoothGatt module = Shadow.extract(gatt);
		// The service is added after connect, because the GATT object exists only once connectGatt
		// has run.
		module.addDiscoverableService(uart);
		module.allowCharacteristicNotification(serial);
		// This reaches onConnectionStateChange, which starts service discovery and so sets up
		// BluetoothControl's serial characteristic.
		sdev.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		fromModule(gatt, serial, "55AA33112233440D0A"); // the module validates the link

		// Slot 1 matches req._slot below, and the message's obj is the TreeNode handed to
		// CmdHelper.sendMessage.
		CmdHelper.setHandler(1, new Handler(getMainLooper(), m -> {
			System.out.println("result: " + ((TreeNode) m.obj).get("retcode"));
			return true;
		}));
		CmdRequest req = new CmdRequest();
		req._trcd = "303110"; // lock
		req._slot = 1;
		// The deadline is an absolute time 10 s ahead, not a duration.
		req._expire = System.currentTimeMillis() + 10000;
		BluetoothControl.bleCmd().sendCmd(req);
		// Prints the last bytes written to the serial characteristic as uppercase hex.
		System.out.println("sent: " + Hex.byte2hex(module.getLatestWrittenBytes()));

		fromModule(gatt, serial, "55AABB001000000099" + "0D0A"); // status: locked, 25 degrees
		// The status notification ends up in this node, and any field that is missing prints as
		// "".
		TreeNode lloc = UtilsField.curdev().node("lloc");
		System.out.println("status: lock " + lloc.get("lockst") + ", doors " + lloc.get("dorst")
				+ ", windows " + lloc.get("wndst") + ", trunk " + lloc.get("trunk") + ", acc " + lloc.get("acc")
				+ ", engine " + lloc.get("eng") + ", temp " + lloc.get("temp"));

		// The disconnect clears BluetoothControl's static characteristic, marks the handler
		// disconnected and closes the GATT.
		sdev.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
	}

	// a notification of the module's serial characteristic, as Android delivers it
	static void fromModule(BluetoothGatt gatt, BluetoothGattCharacteristic serial, String hex) {
		ShadowBluetoothGatt module = Shadow.extract(gatt);
		byte[] b = Hex.hex2byte(hex);
		// The value is stored first because BluetoothControl's handler reads it back with
		// getValue() rather than using the array argument.
		serial.setValue(b);
		module.getGattCallback().onCharacteristicChanged(gatt, serial, b);
		// Runs the work posted to the main looper, such as result messages, before the caller
		// continues.
		shadowOf(getMainLooper()).idle();
	}
}
