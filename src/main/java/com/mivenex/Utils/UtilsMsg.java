/*
 * Sends a result holding only a retcode to the slot's Handler, with mode as what.
 */
package com.mivenex.Utils;

import com.mivenex.Cmd.CmdHelper;

public class UtilsMsg {

	public static void response(int slot, int mode, String code) {
		TreeNode ret = new TreeNode();
		UtilsField.setRetCode(ret, code);
		CmdHelper.sendMessage(slot, mode, ret);
	}
}
