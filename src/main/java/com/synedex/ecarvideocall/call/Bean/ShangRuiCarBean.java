/*
 * A Serializable class with no fields or methods of its own.
 */
package com.synedex.ecarvideocall.call.Bean;

import java.io.Serializable;

public class ShangRuiCarBean implements Serializable {

}
