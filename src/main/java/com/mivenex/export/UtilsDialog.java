package com.mivenex.export;

public class UtilsDialog {

	// the BLE part shows no waiting dialog of its own: nothing to hide here
	public static void hideWaiting() {
	}
}
