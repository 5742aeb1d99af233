/*
 * Holds the intent action name for socket-connect broadcasts in one place.
 */
package com.synedex.ecarvideocall.call.utils;

public class ConstantUtils {

    public static final String ACTION_WEB_SOCKET_CONNECT = "com.synedex.socket.connect.action";
}
