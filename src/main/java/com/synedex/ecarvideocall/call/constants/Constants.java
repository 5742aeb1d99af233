/*
 * A holder for shared int constants, with no behaviour of its own.
 */
package com.synedex.ecarvideocall.call.constants;

public class Constants {

    //不是回呼
    public static final int NOT_CALL_BACK = 0;
}
