/*
 * Exercises SessionWebSocket's emits against a socket.io server on port 18081 and checks what
 * arrived through the backend's recorded sessions and commands. Setup stores the socket config,
 * opens the socket through VideoSettingsManager, waits for the connection and sets isDial. join()
 * emits joinClient and waits until the client's ioSessionId matches the session the server
 * created, which the session-bound requests need.
 */
package com.synedex.ecarvideocall.call.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synedex.ecarvideocall.call.StandInTestBase;
import com.synedex.ecarvideocall.call.utils.VideoSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SessionWebSocket's requests against the stand-in's socket.io server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionWebSocketTest extends StandInTestBase {

    private SessionWebSocket socket;

    @Before
    public void connect() {
        storeSocketConfig("18081");
        VideoSettingsManager.getInstance().openWebSocket();
        socket = VideoSettingsManager.sessionWebSocket;
        waitFor(() -> WebSocketConfig.getSocket().connected());
        VideoSettingsManager.isDial = true;
    }

    private void join() {
        socket.emitJoinClient("videoLifeRescue", "", 1, false, 2);
        // The server answers joinClient with a new IOSessionId; waiting for the two to be equal
        // ensures the SDK has stored it before anything session-bound is sent.
        waitFor(() -> SessionWebSocket.ioSessionId.equals(backend.lastSessionId()));
    }

    @Test
    public void heartbeatAndRemoveClientNeedASessionId() throws InterruptedException {
        // Sent before any join, with no session id yet; the checks below expect the server to
        // record neither this nor the removeClient.
        socket.emitHeartBeat("1");
        socket.removeClient();
        join();
        String id = SessionWebSocket.ioSessionId;
        // A short pause gives any early emit time to arrive, so the null and false checks below
        // mean it had no effect.
        Thread.sleep(200);
        assertNull(backend.heartbeatStatus(id));
        assertFalse(backend.isRemoved(id));

        socket.emitHeartBeat("2");
        waitFor(() -> "2".equals(backend.heartbeatStatus(id)));
        socket.removeClient();
        waitFor(() -> backend.isRemoved(id));
        // removeClient also takes the session out of its call on the server, so none is left in a
        // call.
        assertEquals(0, backend.callsInProgress());
    }

    @Test
    public void requestsAfterTheSocketClosedSendNothing() {
        join();
        String id = SessionWebSocket.ioSessionId;
        // After closeSocket the three requests below are expected to send nothing, so the session
        // is still not removed.
        socket.closeSocket();
        socket.emitHangOn("HangOnEvent");
        socket.removeClient();
        socket.checkClient();
        assertFalse(backend.isRemoved(id));
    }

    @Test
    public void checkClientTellsACallInProgress() {
        // Set to true so the test can see checkClient's reply clear it.
        VideoSettingsManager.getInstance().websockeIsReconnect = true;
        socket.checkClient();
        waitFor(() -> !VideoSettingsManager.getInstance().websockeIsReconnect);
        // Nobody has joined, so the server answers scene "-1", and twoOrThree is expected to stay
        // 0.
        assertEquals(0, VideoSettingsManager.twoOrThree);

        join();
        socket.checkClient();
        // After join the session holds a free seat, so the server answers scene "0", and the SDK
        // is expected to set twoOrThree to 1015.
        waitFor(() -> VideoSettingsManager.twoOrThree == 1015);
        assertTrue(backend.callsInProgress() == 1);
    }

    @Test
    public void cancelsAndStatusPromptsReachTheServer() {
        join();
        // cancelCheck is expected to take the session out of its call, leaving none in progress.
        socket.cancelCheck();
        waitFor(() -> backend.callsInProgress() == 0);

        socket.cancelCallBack("agent01");
        socket.cancelCallBackTrigger("agent01");
        socket.sendVideoStatus("agent01", "T01");
        // Two cancel commands and one status prompt make three. Hang-up triggers are not recorded
        // among the commands, so the count can be exact.
        waitFor(() -> backend.commands().size() == 3);
        assertEquals("T01", backend.commands().stream().filter(c -> "statusPrompt".equals(c.get("cmdType")))
                .findFirst().get().get("tipsCode"));
        assertEquals(2, backend.commands().stream().filter(c -> "callbackCancel".equals(c.get("cmdType"))).count());
    }
}
