/*
 * An Activity subclass with no members of its own; PeccanyInquiryActivity extends it.
 */
package com.synedex.ecarvideocall.call.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
