/*
 * Runs RescueLiveActivity end to end against StandInBackend. openCall stores the local socket
 * address, starts the call as a host app would, and waits until the session id matches the
 * backend's and the agent's stream is playing. Each test then ends the call in one way: the
 * hang-up button, a broadcast, a pushed socket event, no free seat, or an unreachable server.
 * endsWith then checks the first close type, that the screen is finishing and that publishing has
 * stopped, and tears down.
 */
package com.synedex.ecarvideocall.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.synedex.ecarvideocall.call.R;
import com.synedex.ecarvideocall.call.StandInTestBase;
import com.synedex.ecarvideocall.call.utils.VideoSettingsManager;
import com.synedex.ecarvideocall.call.websocket.SessionWebSocket;
import com.synedex.ecarvideocall.standin.StandInBackend;
import com.zego.zegoavkit2.ZegoAVKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The call screen as startEcarTalkActivity opens it, joined through the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class RescueLiveActivityTest extends StandInTestBase {

    private ActivityController<RescueLiveActivity> controller;
    private RescueLiveActivity activity;

    @Override
    protected int seats() {
        // More seats than the base's one; the hang-on test opens eight calls in a row.
        return 10;
    }

    private static ZegoAVKit zego() {
        return VideoSettingsManager.getInstance().getZegoAVKit();
    }

    /** Opens the call screen with the socket config stored and waits for the agent's stream. */
    private void openCall() {
        // False skips fetching the socket config, so the address stored on the next line is used
        // as is.
        BaseVideoActivity.IS_NEED_WEBSOCKT_CONFIGINFO = false;
        storeSocketConfig("18081");
        // Cleared so endsWith reads this call's first close type, not one left over from an
        // earlier call.
        closeTypes.clear();
        VideoSettingsManager.startEcarTalkActivity(app, "LifeRescue", 2, "1");
        // Under Robolectric the start is only recorded; the screen is built here from the recorded
        // intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(RescueLiveActivity.class, intent).setup();
        activity = controller.get();
        // Ready when the client's session id equals the one the backend handed out last and the
        // agent's stream id is among the playing streams.
        waitFor(() -> SessionWebSocket.ioSessionId.equals(backend.lastSessionId())
                && zego().getPlayingStreams().containsKey(VideoSettingsManager.playStreamId));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void endsWith(int type) {
        waitFor(() -> !closeTypes.isEmpty());
        // Only index 0 is checked: the first close broadcast since closeTypes was last cleared.
        assertEquals(Integer.valueOf(type), closeTypes.get(0));
        assertTrue(activity.isFinishing());
        assertFalse(VideoSettingsManager.isDial);
        assertNull(zego().getPublishingStreamId());
        // Destroyed and disconnected before returning, so the next openCall in a loop starts
        // without the old screen or socket.
        controller.destroy();
        waitForDisconnect();
    }

    @Test
    public void callJoinsPublishesPlaysTheAgentAndHangsUp() {
        openCall();
        assertEquals(backend.lastSessionId(), SessionWebSocket.ioSessionId);
        assertEquals(VideoSettingsManager.publishStreamId, zego().getPublishingStreamId());
        // Waits until the backend reports this session's client stream as equal to the published
        // id.
        waitFor(() -> VideoSettingsManager.publishStreamId.equals(backend.clientStream(SessionWebSocket.ioSessionId)));
        assertEquals(VideoSettingsManager.seatName, ((TextView) activity.findViewById(R.id.tv_call_status)).getText().toString());
        assertEquals(1, backend.callsInProgress());

        activity.findViewById(R.id.bt_hang_up).performClick();
        // The hang-up must reach the backend before the close type is checked.
        waitFor(() -> backend.callsInProgress() == 0);
        endsWith(1001);
    }

    @Test
    public void broadcastsDriveTheScreen() {
        openCall();
        // Set before the request broadcast, which plays this id; the hang-on broadcast then stops
        // it.
        VideoSettingsManager.thirdPartyPlayStreamID = "third-1";
        broadcast(new Intent("com.synedex.video.thirdparty.request"));
        assertTrue(zego().getPlayingStreams().containsKey("third-1"));
        broadcast(new Intent("com.ecat.video.thirdpatrty.HangOnEvent"));
        assertFalse(zego().getPlayingStreams().containsKey("third-1"));

        TextView status = activity.findViewById(R.id.tv_call_status);
        // The status shows the typeText field of the rescueStep JSON; without that extra, the type
        // extra is shown as is.
        broadcast(new Intent("com.synedex.video.rescue.step").putExtra("rescueStep", "{\"typeCode\":\"2\",\"typeText\":\"救援车辆已出发\"}"));
        assertEquals("救援车辆已出发", status.getText().toString());
        broadcast(new Intent("com.synedex.video.rescue.step").putExtra("type", "Rescue120"));
        assertEquals("Rescue120", status.getText().toString());
        broadcast(new Intent("com.synedex.video.pop_up_dialog"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(closeTypes.isEmpty());

        broadcast(new Intent("com.synedex.socket.connect.error"));
        endsWith(1002);
    }

    @Test
    public void eachHangOnEndsTheCallAndCancelUploadGivesResult90() {
        String[] hangOns = {"com.ecat.video.HangOnEvent", "com.ecat.intercom.HangOnEvent", "com.ecat.video.timeOut.HangOnEvent",
                "com.ecat.video.ZEGOPUBLISHSTOP", "com.ecat.video.ZEGOPLAYSTOP", "com.ecat.video.IDOUTOFDATE", "com.ecat.video.WAITOROFFLINE"};
        // Each action opens a fresh call and must end it with 1001 and stop playing.
        for (String action : hangOns) {
            openCall();
            broadcast(new Intent(action));
            endsWith(1001);
            assertFalse(VideoSettingsManager.isPlaying);
        }
        openCall();
        broadcast(new Intent("com.ecat.video.cancle.upload"));
        // Cancel-upload finishes with result code 90 and a close broadcast of type 90.
        assertEquals(90, shadowOf(activity).getResultCode());
        endsWith(90);
    }

    @Test
    public void noFreeSeatGivesResult90() throws Exception {
        backend.stop();
        // With zero seats no agent is free, so the screen ends with close type and result 90 and
        // sets noWaitor.
        backend = new StandInBackend(18080, 18081, 0);
        backend.start();
        BaseVideoActivity.IS_NEED_WEBSOCKT_CONFIGINFO = false;
        storeSocketConfig("18081");
        VideoSettingsManager.startEcarTalkActivity(app, "LifeRescue", 2, "1");
        controller = Robolectric.buildActivity(RescueLiveActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        endsWith(90);
        assertEquals(90, shadowOf(activity).getResultCode());
        assertTrue(VideoSettingsManager.noWaitor);
    }

    @Test
    public void fetchedSocketConfigIsUsedAndAFailedFetchStillStartsTheCall() {
        // No server listens on port 1, so reaching the backend's session shows that the fetched
        // config replaced this address.
        storeSocketConfig("1");
        VideoSettingsManager.startEcarTalkActivity(app, "LifeRescue", 2, "1");
        controller = Robolectric.buildActivity(RescueLiveActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        waitFor(() -> SessionWebSocket.ioSessionId.equals(backend.lastSessionId()));
        controller.destroy();
        waitForDisconnect();

        // With the backend down the config fetch fails, and the test waits for the toast that
        // reports it.
        backend.stop();
        closeTypes.clear();
        VideoSettingsManager.startEcarTalkActivity(app, "LifeRescue", 2, "1");
        controller = Robolectric.buildActivity(RescueLiveActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        waitFor(() -> "获取网络接口失败".equals(ShadowToast.getTextOfLatestToast()));
        // init() went on with the address stored before: no server answers there
        endsWith(1002);
    }

    @Test
    public void pushedHangOnEventEndsTheCall() {
        openCall();
        // The pushed trigger names this call's session id in IOSessionId, so the client takes it
        // as its own hang-on.
        backend.push("trigger", "{\"event\":\"HangOnEvent\",\"IOSessionId\":\"" + SessionWebSocket.ioSessionId + "\"}");
        endsWith(1001);
    }
}
