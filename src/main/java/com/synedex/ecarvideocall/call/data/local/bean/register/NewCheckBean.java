/*
 * An empty Serializable type with no fields, so every instance carries no data.
 */
package com.synedex.ecarvideocall.call.data.local.bean.register;

import java.io.Serializable;

public class NewCheckBean implements Serializable {

}
