package com.synedex.ecarvideocall.call.websocket;

import com.synedex.ecarvideocall.call.data.local.bean.ws.WSConfigBean;
import com.synedex.ecarvideocall.call.log.LogUtil;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

/**
 * The socket server's address and the one socket shared for it.
 */
public class WebSocketConfig {

    private static String url;
    private static Socket socket;

    public static synchronized void setWebSocketConfig(WSConfigBean config) {
        String newUrl = "http://" + config.getIp() + ":" + config.getPort();
        if (!newUrl.equals(url) && socket != null) {
            socket.disconnect();
            socket = null;
        }
        url = newUrl;
    }

    /**
     * null before any config.
     */
    public static synchronized Socket getSocket() {
        if (socket == null && url != null) {
            try {
                // WebSocket from the start: a polling connection that upgrades can hold every emit while the
                // upgrade waits for a poll that the server leaves open.
                IO.Options options = new IO.Options();
                options.transports = new String[] {WebSocket.NAME};
                socket = IO.socket(url, options);
            } catch (Exception e) {
                LogUtil.e("WebSocketConfig", url + ": " + e);
            }
        }
        return socket;
    }
}
