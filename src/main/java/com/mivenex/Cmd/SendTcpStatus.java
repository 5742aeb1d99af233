/*
 * Replaces the current device's lloc node with a deep copy of the given status tree.
 */
package com.mivenex.Cmd;

import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsField;

public class SendTcpStatus {

	public static void onStatusBt(TreeNode info) {
		UtilsField.curdev().node("lloc").copy(info);
	}
}
