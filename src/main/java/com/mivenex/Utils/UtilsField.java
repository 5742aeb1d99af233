/*
 * Holds the current device's status tree and reads device settings from the app config, where a
 * missing key yields "". updateBtSt writes btst "1" or "0" into lloc from the BLE link state.
 */
package com.mivenex.Utils;

import com.mivenex.ble.BluetoothControl;

public class UtilsField {

	private static final TreeNode _curdev = new TreeNode();

	public static TreeNode curdev() {
		return _curdev;
	}

	public static String tid() {
		return UtilsApp.gsAppCfg().get("device.tid");
	}

	public static String btkey(String tid) {
		return UtilsApp.gsAppCfg().get("device." + tid + ".btkey");
	}

	public static void setRetCode(TreeNode node, String code) {
		node.set("retcode", code);
	}

	public static void updateBtSt() {
		curdev().node("lloc").set("btst", BluetoothControl.isConnected() ? "1" : "0");
	}
}
