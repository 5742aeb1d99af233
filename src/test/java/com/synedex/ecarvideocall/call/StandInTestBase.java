/*
 * Shared fixture for tests that run the SDK against StandInBackend. Before each test it starts a
 * backend with seats() seats, calls initSDK, resets the SDK's static call flags and records each
 * close broadcast's type. Afterwards it closes the socket and then stops the backend. waitFor lets
 * main-thread callbacks and background threads make progress together.
 */
package com.synedex.ecarvideocall.call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.synedex.ecarvideocall.call.activity.BaseVideoActivity;
import com.synedex.ecarvideocall.call.data.local.bean.ws.WSConfigBean;
import com.synedex.ecarvideocall.call.utils.VideoSettingsManager;
import com.synedex.ecarvideocall.call.websocket.SessionWebSocket;
import com.synedex.ecarvideocall.call.websocket.WebSocketConfig;
import com.synedex.ecarvideocall.standin.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in backend on the ports the SDK's settings name, and the SDK as a host app does.
 */
public abstract class StandInTestBase {

    protected StandInBackend backend;
    protected Application app;
    /** The types of the CloseVideoEvent broadcasts, in order. */
    protected final List<Integer> closeTypes = new CopyOnWriteArrayList<>();

    /**
     * Subclasses override this to change how many seats the backend opens; RescueLiveActivityTest
     * asks for 10.
     */
    protected int seats() {
        return 1;
    }

    @Before
    public void startStandIn() throws Exception {
        backend = new StandInBackend(18080, 18081, seats());
        backend.start();
        app = RuntimeEnvironment.getApplication();
        VideoSettingsManager.getInstance().initSDK(app, false);
        // These statics can carry over between tests, so each one is put back to its starting
        // value here.
        VideoSettingsManager.isPlaying = false;
        VideoSettingsManager.playStreamId = null;
        VideoSettingsManager.twoOrThree = 0;
        SessionWebSocket.ioSessionId = "";
        BaseVideoActivity.IS_NEED_WEBSOCKT_CONFIGINFO = true;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is recorded as 1001. CopyOnWriteArrayList lets
                // test threads read while the main thread appends.
                closeTypes.add(intent.getIntExtra("com.synedex.video.CloseVideoType", 1001));
            }
        }, new IntentFilter("com.synedex.video.CloseVideoEvent"));
    }

    @After
    public void stopStandIn() {
        // Close the client, wait until it has disconnected, then stop the backend, so no client is
        // still attached when the ports close.
        VideoSettingsManager.getInstance().closeWebSocket();
        waitForDisconnect();
        backend.stop();
    }

    /** closeSocket's disconnect completes on the socket's own thread. */
    protected static void waitForDisconnect() {
        // A null socket counts as done. getSocket also builds a fresh, unconnected socket when a
        // URL is stored, and that ends the wait too.
        waitFor(() -> WebSocketConfig.getSocket() == null || !WebSocketConfig.getSocket().connected());
    }

    protected static void storeSocketConfig(String port) {
        WSConfigBean config = new WSConfigBean();
        config.setIp("127.0.0.1");
        config.setPort(port);
        WebSocketConfig.setWebSocketConfig(config);
    }

    /** Runs the main looper until done, 10 s at most. */
    protected static void waitFor(BooleanSupplier done) {
        // Idles the main looper every 20 ms so callbacks posted there run while background threads
        // work; the assert checks once more after the 10 s deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
