/*
 * A string tree in which each node keeps key-value strings and named child nodes, both in
 * insertion order. node() creates a missing child on lookup, and copy() clears this node and then
 * rebuilds every child fresh, so it shares no nodes with the source.
 */
package com.mivenex.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TreeNode {

	private final Map<String, String> _vals = new LinkedHashMap<>();
	private final Map<String, TreeNode> _nodes = new LinkedHashMap<>();

	public void clear() {
		_vals.clear();
		_nodes.clear();
	}

	public void set(String k, String v) {
		_vals.put(k, v);
	}

	// "" when absent
	public String get(String k) {
		return _vals.getOrDefault(k, "");
	}

	public TreeNode node(String k) {
		return _nodes.computeIfAbsent(k, n -> new TreeNode());
	}

	public void copy(TreeNode src) {
		clear();
		_vals.putAll(src._vals);
		for (Map.Entry<String, TreeNode> e : src._nodes.entrySet())
			node(e.getKey()).copy(e.getValue());
	}
}
