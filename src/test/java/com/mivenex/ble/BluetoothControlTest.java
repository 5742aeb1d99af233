/*
 * Drives BluetoothControl against Robolectric's shadow GATT. Before each test it connects to a
 * fixed device, offers a UART service with a notifying serial characteristic, simulates the link
 * coming up and registers a slot-1 handler that collects reply retcodes. Each test sends one
 * command, feeds frames in through fromModule and checks the retcodes, the written bytes or the
 * device state under lloc.
 */
package com.mivenex.ble;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

// the shadow GATT plays the HM01 module
@RunWith(RobolectricTestRunner.class)
public class BluetoothControlTest {

	BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
	BluetoothGatt gatt;
	ShadowBluetoothGatt module;
	BluetoothGattCharacteristic serial;
	List<String> results = new ArrayList<>();

	@Before
	public void connect() {
		// Notify plus write-without-response, with the CCCD descriptor added next, is the shape
		// this test gives the serial characteristic.
		serial = new BluetoothGattCharacteristic(BluetoothControl.SERIAL,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
		serial.addDescriptor(new BluetoothGattDescriptor(BluetoothControl.CCCD, 0));
		BluetoothGattService uart = new BluetoothGattService(BluetoothControl.UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		uart.addCharacteristic(serial);

		BluetoothControl.connect(RuntimeEnvironment.getApplication(), dev);
		ShadowBluetoothDevice sdev = Shadow.extract(dev);
		// The shadow device records the GATT that connect opened; index 0 relies on this being the
		// test's only connect.
		gatt = sdev.getBluetoothGatts().get(0);
		module = Shadow.extract(gatt);
		// Registered before the connected state is simulated, so the service and its notification
		// permission exist when that change is reported.
		module.addDiscoverableService(uart);
		module.allowCharacteristicNotification(serial);
		sdev.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		fromModule("55AA33112233440D0A"); // the module validates the link

		// Handler.Callback needs a boolean; List.add returns true, which marks each message
		// handled once its retcode is recorded.
		CmdHelper.setHandler(1, new Handler(getMainLooper(), m -> results.add(((TreeNode) m.obj).get("retcode"))));
	}

	@After
	public void disconnect() {
		ShadowBluetoothDevice sdev = Shadow.extract(dev);
		sdev.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
	}

	void fromModule(String hex) {
		byte[] b = Hex.hex2byte(hex);
		serial.setValue(b);
		// Calls the registered callback directly, as a module notification would; setValue keeps
		// the characteristic's stored value equal to the bytes passed.
		module.getGattCallback().onCharacteristicChanged(gatt, serial, b);
		// Robolectric's main looper is paused, so posted work, including replies to the handlers,
		// runs only on idle.
		shadowOf(getMainLooper()).idle();
	}

	void send(String trcd, long wait) {
		CmdRequest req = new CmdRequest();
		req._trcd = trcd;
		req._slot = 1;
		// An absolute deadline: now plus wait milliseconds, for example 1000 in the timeout test.
		req._expire = System.currentTimeMillis() + wait;
		// Records "hb" when the reply goes to this handler instead of the slot handler, which the
		// no-connection test expects.
		req._hb = new Handler(getMainLooper(), m -> results.add("hb"));
		BluetoothControl.bleCmd().sendCmd(req);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void lockCompletesOnLockedStatus() {
		send("303110", 60000);
		assertEquals("55AACC00010D0A", Hex.byte2hex(module.getLatestWrittenBytes()));
		// windows lf+rf and door rf 23, trunk+lock+acc+engine 69 (alarm clear), horn 80, temperature 0x99 = 25
		fromModule("55AABB236980000099" + "0D0A");
		assertEquals(List.of("000000"), results);

		// The expected state fields are text: each flag is "0" or "1" and the temperature is a
		// decimal string.
		TreeNode lloc = UtilsField.curdev().node("lloc");
		assertEquals("1", lloc.get("wnd_lf"));
		assertEquals("1", lloc.get("wnd_rf"));
		assertEquals("0", lloc.get("wnd_lb"));
		assertEquals("0", lloc.get("dor_lf"));
		assertEquals("1", lloc.get("dor_rf"));
		assertEquals("1", lloc.get("trunk"));
		assertEquals("1", lloc.get("lockst"));
		assertEquals("1", lloc.get("acc"));
		assertEquals("1", lloc.get("eng"));
		assertEquals("1", lloc.get("horn"));
		assertEquals("25", lloc.get("temp"));
	}

	@Test
	public void unmappedTrcdAnswersEC0179() {
		send("999999", 60000);
		// Answered straight after send, without any module frame.
		assertEquals(List.of("EC0179"), results);
	}

	@Test
	public void lockFailureAnswersTE20() {
		send("303110", 60000);
		fromModule("55AABB000001010019" + "0D0A"); // byte 3: the lock failed
		assertEquals(List.of("TE2001"), results);
	}

	@Test
	public void unansweredCommandTimesOut() throws InterruptedException {
		send("303110", 1000);
		// Polls at most 40 × 100 ms, 4 s of real time against the 1 s deadline, and idles the
		// looper each round so the timeout reply is delivered.
		for (int i = 0; i < 40 && results.isEmpty(); i++) {
			Thread.sleep(100); // the timer runs in real time
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(List.of("EC0177"), results);
	}

	@Test
	public void noConnectionAnswersHb() {
		// Drops the link before sending, so the command meets no connection; @After disconnects
		// once more afterwards.
		disconnect();
		send("303110", 60000);
		assertEquals(List.of("hb"), results);
		assertTrue(module.isClosed());
	}
}
