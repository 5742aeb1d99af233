package com.synedex.ecarvideocall.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.synedex.ecarvideocall.call.activity.RescueLiveActivity;
import com.synedex.ecarvideocall.call.activity.ValidityCallBack;
import com.synedex.ecarvideocall.call.utils.VideoSettingsManager;
import com.synedex.ecarvideocall.call.websocket.SessionWebSocket;
import com.synedex.ecarvideocall.standin.StandInBackend;
import com.zego.zegoavkit2.ZegoAVKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * The host app's part, with Robolectric as Android: registers a device, opens the check screen and
 * makes a call through the stand-in backend (started here when it isn't running).
 * mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    private static final String IMEI = "860000000000009";

    @Test
    public void callAnAgent() throws Exception {
        StandInBackend backend = null;
        // If a connection to 18080 on localhost succeeds, a backend is taken to be up already; any
        // failure starts one from the properties file instead.
        try (Socket probe = new Socket("127.0.0.1", 18080)) {
            System.out.println("stand-in backend: already running");
        } catch (Exception notRunning) {
            backend = new StandInBackend("stubs/backend/backend.properties");
            backend.start();
            System.out.println("stand-in backend: started for this run");
        }
        Application app = RuntimeEnvironment.getApplication();
        VideoSettingsManager sdk = VideoSettingsManager.getInstance();
        sdk.initSDK(app, false);
        // setup() creates, starts and resumes a bare Activity, which the SDK then uses to launch
        // its screens.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // One-element arrays let the anonymous callbacks hand values out, since they can only
        // capture effectively final locals.
        final String[] answer = {null};
        sdk.startEcarCall(host, IMEI, "13800000000", "TEST123", "T1", "SP1", "B1", "P100", "app-key", new ValidityCallBack() {
            @Override
            public void response(String serviceValidity, String data) {
                answer[0] = "response(" + serviceValidity + ", " + data + ")";
            }

            @Override
            public void error(String errorCode, String errorMessage) {
                answer[0] = "error(" + errorCode + ", " + errorMessage + ")";
            }
        });
        // The wait gives up after 10 s, so answer[0] can still print as null.
        runUntil(() -> answer[0] != null);
        System.out.println("register device " + IMEI + ": " + answer[0]);

        sdk.startEcarCall(host, "1", IMEI, "89860000000000000000", "device-1", "13800000000");
        System.out.println("check screen opened: " + nextScreen(host));

        final Integer[] closeType = {null};
        // The receiver is registered before the call starts so that the CloseVideoEvent sent on
        // hang-up is caught; 1001 is read when the extra is missing.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeType[0] = intent.getIntExtra("com.synedex.video.CloseVideoType", 1001);
            }
        }, new IntentFilter("com.synedex.video.CloseVideoEvent"));
        VideoSettingsManager.startEcarTalkActivity(app, "LifeRescue", 2, "1");
        // Robolectric records the started activity instead of launching it, so the call screen is
        // built by hand below from this same intent.
        Intent callIntent = shadowOf(app).getNextStartedActivity();
        System.out.println("call screen opened: " + callIntent.getComponent().getShortClassName());
        // setup() runs onCreate, which registers the screen's receiver and then either opens the
        // websocket or fetches its config.
        ActivityController<RescueLiveActivity> call = Robolectric.buildActivity(RescueLiveActivity.class, callIntent).setup();
        ZegoAVKit zego = sdk.getZegoAVKit();
        // The wait is done once the SDK has a play stream id and the AV kit lists that id among
        // its playing streams.
        runUntil(() -> VideoSettingsManager.playStreamId != null && zego.getPlayingStreams().containsKey(VideoSettingsManager.playStreamId));
        System.out.println("socket session: " + SessionWebSocket.ioSessionId);
        System.out.println("published: " + zego.getPublishingStreamId());
        System.out.println("playing: " + zego.getPlayingStreams().keySet() + ", agent "
                + ((TextView) call.get().findViewById(R.id.tv_call_status)).getText());

        // The click emits HangOnEvent on the socket and then closes the call, which broadcasts
        // CloseVideoEvent with type 1001.
        call.get().findViewById(R.id.bt_hang_up).performClick();
        runUntil(() -> closeType[0] != null);
        System.out.println("hung up, call ended: CloseVideoType " + closeType[0]);
        // Destroying the activity unregisters its receiver and closes the websocket.
        call.destroy();
        // Only a backend started by this test is stopped; one that was found already running is
        // left alone.
        if (backend != null) {
            backend.stop();
        }
    }

    private static String nextScreen(Activity host) {
        runUntil(() -> {
            // peek leaves the intent queued; only an intent with no component, the permission
            // request, is taken off, so the next round reaches the real screen.
            Intent next = shadowOf(host).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(host).getNextStartedActivity(); // a permission request
            }
            return next != null && next.getComponent() != null;
        });
        // The screen intent is removed from the queue here, and only its short class name is
        // returned.
        return shadowOf(host).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** Runs the main looper until done, 10 s at most. */
    private static void runUntil(BooleanSupplier done) {
        // The deadline is absolute wall-clock time, and the condition is checked before each
        // round, so a condition that is already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the main-looper work that is due; the 20 ms sleep gives background threads,
            // such as network replies, time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, whether or not the condition holds.
                return;
            }
        }
    }
}
