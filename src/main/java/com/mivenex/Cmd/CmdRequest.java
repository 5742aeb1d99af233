/*
 * Carries one command's parameters in public mutable fields; nothing is checked, and the numeric
 * fields default to 0.
 */
package com.mivenex.Cmd;

import android.os.Handler;

import com.mivenex.Utils.TreeNode;

public class CmdRequest {
	public Handler _hb;
	public Handler _hbs;
	public String _seq;
	public String _trcd;
	public String _bleparm;
	public TreeNode _keys;
	public int _slot;
	public int _mode;
	public long _expire; // absolute deadline, System.currentTimeMillis()
}
