/*
 * Runs the call screen through broadcasts. onCreate registers one receiver and then either fetches
 * the websocket config or opens the websocket directly. The socket's connect broadcast makes the
 * screen join as a client, publish the preview and send its stream id. Later broadcasts start or
 * stop the agent and third-party streams, update the status text, show a prompt, or end the call.
 * closeCall is the shared exit, and onDestroy undoes the receiver and the socket.
 */
package com.synedex.ecarvideocall.call.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synedex.ecarvideocall.call.R;
import com.synedex.ecarvideocall.call.log.LogUtil;
import com.synedex.ecarvideocall.call.utils.VideoSettingsManager;
import com.synedex.ecarvideocall.call.websocket.SessionWebSocket;
import com.zego.zegoavkit2.ZegoAVKit;

/**
 * The call screen: joins the call through the websocket, publishes the car's camera and plays the
 * agent's and a third party's streams. It ends with a CloseVideoEvent broadcast whose type tells
 * why: 1001 hung up, 1002 socket error, 90 no free seat (also the activity result).
 */
public class RescueLiveActivity extends BaseVideoActivity {

    private static final String TAG = "RescueLiveActivity";
    /**
     * None of these actions has its own case in LiveReceiver, so each one reaches default and
     * closes the call with 1001.
     */
    private static final String[] HANG_ON_ACTIONS = {"com.ecat.video.HangOnEvent", "com.ecat.intercom.HangOnEvent",
            "com.ecat.video.timeOut.HangOnEvent", "com.ecat.video.ZEGOPUBLISHSTOP", "com.ecat.video.ZEGOPLAYSTOP",
            "com.ecat.video.IDOUTOFDATE", "com.ecat.video.WAITOROFFLINE"};

    private View previewView, agentView, thirdPartyView;
    private TextView tvStatus;
    private String reqFrom;
    private int sosType;
    private LiveReceiver liveReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue_live);
        previewView = findViewById(R.id.tv_preview);
        agentView = findViewById(R.id.tv_agent_view);
        thirdPartyView = findViewById(R.id.tv_third_party_view);
        tvStatus = findViewById(R.id.tv_call_status);
        findViewById(R.id.bt_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The socket is told of the hang-up before closeCall stops the streams and
                // finishes the screen.
                VideoSettingsManager.sessionWebSocket.emitHangOn("HangOnEvent");
                closeCall(1001);
            }
        });
        // Both values come from the starting intent: reqFrom may be null, and sosType defaults to
        // 0.
        reqFrom = getIntent().getStringExtra("ECARCALL_FORM");
        sosType = getIntent().getIntExtra("ECARCALL_SOS_TYPE", 0);

        liveReceiver = new LiveReceiver();
        IntentFilter filter = new IntentFilter();
        for (String action : HANG_ON_ACTIONS) {
            filter.addAction(action);
        }
        filter.addAction("com.synedex.socket.connect.socket");
        filter.addAction("com.synedex.socket.connect.error");
        filter.addAction("com.synedex.video.play");
        filter.addAction(SessionWebSocket.VIDEO_THIRD_EVENT);
        filter.addAction("com.synedex.video.thirdparty.request");
        filter.addAction("com.ecat.video.thirdpatrty.HangOnEvent");
        filter.addAction("com.synedex.video.rescue.step");
        filter.addAction("com.synedex.video.pop_up_dialog");
        filter.addAction("com.ecat.video.cancle.upload");
        // The receiver is registered before the websocket opens, so the connect broadcast that
        // follows init() is received.
        registerReceiver(liveReceiver, filter);

        // The flag comes from BaseVideoActivity; when it is set, getWebSocketConfig runs here
        // instead of init().
        if (IS_NEED_WEBSOCKT_CONFIGINFO) {
            getWebSocketConfig();
        } else {
            init();
        }
    }

    @Override
    public void init() {
        // isDial is set before the socket opens and is cleared again in closeCall.
        VideoSettingsManager.isDial = true;
        VideoSettingsManager.getInstance().openWebSocket();
    }

    private ZegoAVKit zego() {
        return VideoSettingsManager.getInstance().getZegoAVKit();
    }

    /**
     * Stops the streams, ends the call and tells the SDK's screens why.
     */
    private void closeCall(int type) {
        LogUtil.e(TAG, "closeCall " + type);
        zego().stopPublishing();
        // Both played streams are stopped by id without checking whether either one was started.
        zego().stopPlayingStream(VideoSettingsManager.playStreamId);
        zego().stopPlayingStream(VideoSettingsManager.thirdPartyPlayStreamID);
        VideoSettingsManager.isDial = false;
        VideoSettingsManager.isPlaying = false;
        Intent intent = new Intent("com.synedex.video.CloseVideoEvent");
        intent.putExtra("com.synedex.video.CloseVideoType", type);
        // The reason travels as the CloseVideoType extra, so a socket error, for example, sends
        // 1002.
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registerReceiver in onCreate; the websocket is closed here, not in
        // closeCall, so it also closes when the screen is destroyed another way.
        unregisterReceiver(liveReceiver);
        VideoSettingsManager.getInstance().closeWebSocket();
        super.onDestroy();
    }

    class LiveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "onReceive " + action);
            switch (action) {
                case "com.synedex.socket.connect.socket":
                    // With no ECARCALL_FORM extra, the request type is looked up for "LifeRescue".
                    String skill = VideoSettingsManager.getRequestType(reqFrom == null ? "LifeRescue" : reqFrom);
                    VideoSettingsManager.sessionWebSocket.emitJoinClient(skill, "", 1, false, sosType);
                    // The order is join, then publish the preview under publishStreamId, then send
                    // the stream id to the server.
                    zego().startPublishing(VideoSettingsManager.publishStreamId, previewView);
                    VideoSettingsManager.sessionWebSocket.emitStreamId("receiveStreamID", "", 1, false);
                    break;
                case "com.synedex.video.play":
                // Both actions play the agent's stream in agentView and show the seat name as the
                // status.
                case SessionWebSocket.VIDEO_THIRD_EVENT:
                    zego().startPlayingStream(VideoSettingsManager.playStreamId, agentView);
                    tvStatus.setText(VideoSettingsManager.seatName);
                    break;
                case "com.synedex.video.thirdparty.request":
                    zego().startPlayingStream(VideoSettingsManager.thirdPartyPlayStreamID, thirdPartyView);
                    break;
                case "com.ecat.video.thirdpatrty.HangOnEvent":
                    zego().stopPlayingStream(VideoSettingsManager.thirdPartyPlayStreamID);
                    break;
                case "com.synedex.video.rescue.step":
                    String step = intent.getStringExtra("rescueStep");
                    // The JSON rescueStep extra's typeText is preferred, so {"typeText":"Arrived"}
                    // shows Arrived; when that extra is missing or empty, the type extra is shown
                    // instead.
                    tvStatus.setText(TextUtils.isEmpty(step) ? intent.getStringExtra("type") : JSON.parseObject(step).getString("typeText"));
                    break;
                case "com.synedex.video.pop_up_dialog":
                    // The OK button has a null listener, so it only dismisses the prompt.
                    new AlertDialog.Builder(RescueLiveActivity.this).setMessage(R.string.rescue_prompt)
                            .setPositiveButton(android.R.string.ok, null).show();
                    break;
                case "com.ecat.video.cancle.upload":
                    // setResult has to come before the finish() inside closeCall for 90 to reach
                    // the caller as the result.
                    RescueLiveActivity.this.setResult(90);
                    closeCall(90);
                    break;
                case "com.synedex.socket.connect.error":
                    // A socket failure ends the call with type 1002.
                    closeCall(1002);
                    break;
                default:
                    closeCall(1001);
                    break;
            }
        }
    }
}
