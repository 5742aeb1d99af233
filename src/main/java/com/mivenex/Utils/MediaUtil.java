/*
 * Writes the given code to the Android error log under the tag MediaUtil.
 */
package com.mivenex.Utils;

import android.util.Log;

public class MediaUtil {

	public static void onError(String code) {
		Log.e("MediaUtil", "error " + code);
	}
}
