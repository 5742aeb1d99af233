/*
 * Drives VideoSettingsManager's public calls from a bare Robolectric Activity. Each test checks
 * the answer the SDK hands to a ValidityCallBack, or the screen it asks the host to start. Every
 * callback answer is flattened into a string in one shared list, and answer() waits for one and
 * takes the oldest. So each SDK call that answers must be followed by one answer() for later
 * assertions to line up. registerMember() registers the device and then gives it a validity a year
 * ahead on the backend; five of the eight tests call it first.
 */
package com.synedex.ecarvideocall.call.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.synedex.ecarvideocall.call.R;
import com.synedex.ecarvideocall.call.StandInTestBase;
import com.synedex.ecarvideocall.call.activity.PeccanyInquiryActivity;
import com.synedex.ecarvideocall.call.activity.RescueLiveActivity;
import com.synedex.ecarvideocall.call.activity.ValidityCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's public calls as a host app makes them, answered by the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsManagerJobsTest extends StandInTestBase {

    private static final String IMEI = "860000000000001";
    /**
     * A concurrent list, because answers are added from the callback while answer() polls and
     * removes from the front, oldest first.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * One callback shared by every call in a test, so replies from different calls queue into the
     * same list in arrival order.
     */
    private final ValidityCallBack callBack = recordingInto(answers);
    private Activity host;
    private VideoSettingsManager sdk;

    @Before
    public void openHost() {
        // The shadow of this plain Activity records every activity the SDK starts from it, which
        // nextScreen() reads.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = VideoSettingsManager.getInstance();
    }

    /** A callback that adds each answer to list as "response …" or "error …". */
    private static ValidityCallBack recordingInto(List<String> list) {
        return new ValidityCallBack() {
            @Override
            public void response(String serviceValidity, String data) {
                // serviceValidity comes first, so an empty validity leaves two spaces:
                // response("", "x") gives "response  x", the form the assertions expect.
                list.add("response " + serviceValidity + " " + data);
            }

            @Override
            public void error(String errorCode, String errorMessage) {
                // An empty errorMessage leaves a trailing space, as in "error 151102 ".
                list.add("error " + errorCode + " " + errorMessage);
            }
        };
    }

    private String answer() {
        // Polls until at least one answer is queued, then removes the oldest, so each call
        // consumes exactly one reply.
        waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /** The next screen the host was asked to open, past the permission requests. */
    private Intent nextScreen() {
        // Started intents without a component, such as the permission requests, are taken off the
        // queue as they are seen. The wait therefore ends only on an explicit screen, which the
        // peek leaves queued for the final get.
        waitFor(() -> {
            Intent next = shadowOf(host).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(host).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        return shadowOf(host).getNextStartedActivity();
    }

    private void register(String mobile) {
        // Only mobile varies. An empty mobile with a set IMEI is what makes the backend's
        // directLogin answer errorCode 151102 rather than 151101.
        sdk.startEcarCall(host, IMEI, mobile, "TEST123", "T1", "SP1", "B1", "P100", "app-key", callBack);
    }

    private void registerMember() {
        register("13800000000");
        // Consumes the registration reply so it does not shift the answers that follow.
        answer();
        // A yyyy-MM-dd date a year from today, which the backend returns as serviceValidity on the
        // device's next login.
        backend.setServiceValidity(IMEI, LocalDate.now().plusYears(1).toString());
    }

    @Test
    public void registeringADeviceAndItsErrorAnswer() {
        register("13800000000");
        // No validity has been set yet, hence the empty validity and the double space.
        assertEquals("response  注册成功", answer());
        assertTrue(backend.isRegistered(IMEI));
        // The same IMEI with an empty mobile; the test expects the code 151102 and an empty
        // message after it.
        register("");
        assertEquals("error 151102 ", answer());
    }

    @Test
    public void loginThenPackageInfo() {
        registerMember();
        sdk.getPackageInfo(host, IMEI, true, callBack);
        String reply = answer();
        // The package comes from the backend's data for productId P100, found through the device's
        // cid. C1001 follows from the backend numbering terminals from 1001 and prefixing "C", for
        // the first device it registers.
        assertTrue(reply, reply.startsWith("response  ") && reply.contains("Basic rescue") && reply.contains("C1001"));
    }

    @Test
    public void loginThenViolationsAndTheirFailure() {
        registerMember();
        sdk.getWeiZhang(host, IMEI, "TEST123", "VIN1", "E1", "T1", callBack);
        assertTrue(answer().contains("Speeding"));
        // An empty carCode makes the backend reply HTTP 400 with a plain-text body. The test
        // expects this to reach the callback as code 400 with that body as the message.
        sdk.getWeiZhang(host, IMEI, "", "VIN1", "E1", "T1", callBack);
        assertEquals("error 400 carCode is missing", answer());
    }

    @Test
    public void addCar() {
        // No registration first: the backend's /car/add stores the car by IMEI without looking for
        // the device.
        sdk.addCar(host, IMEI, "VIN1", "TEST123", "E1", "T1", callBack);
        String reply = answer();
        assertTrue(reply, reply.contains("\"vin\":\"VIN1\""));
    }

    @Test
    public void loginThenRescueInfo() {
        registerMember();
        // 1 and 2 go out as terminalType and answerState. The backend echoes those form fields, so
        // seeing them as the strings "1" and "2" shows the SDK sent them.
        sdk.getResuceInfo(host, 1, 2, IMEI, true, callBack);
        String reply = answer();
        assertTrue(reply, reply.contains("mileage") && reply.contains("C1001"));
        assertTrue(reply, reply.contains("\"terminalType\":\"1\"") && reply.contains("\"answerState\":\"2\""));
    }

    @Test
    public void startEcarResuceNeedsAValidMembershipAndAUsedFirstItem() {
        // Before any registration the backend's login answers 151108, which the test expects to
        // come back as an error.
        sdk.startEcarResuce(host, IMEI, 2, callBack);
        assertTrue(answer().startsWith("error 151108 "));
        register("13800000000");
        answer();
        sdk.startEcarResuce(host, IMEI, 2, callBack);
        // Registered but with no validity set, the expected reply has both validity and data
        // empty.
        assertEquals("response  ", answer());
        String yesterday = LocalDate.now().minusDays(1).toString();
        backend.setServiceValidity(IMEI, yesterday);
        sdk.startEcarResuce(host, IMEI, 2, callBack);
        // An expired date is expected as the response's validity, not as an error.
        assertEquals("response " + yesterday + " ", answer());

        // Today still counts as valid, yet the first service item marked unused makes the call
        // refuse with 1005.
        backend.setServiceValidity(IMEI, LocalDate.now().toString());
        backend.setFirstItemUsed(IMEI, false);
        sdk.startEcarResuce(host, IMEI, 2, callBack);
        assertEquals("error 1005 不能使用此功能", answer());

        backend.setFirstItemUsed(IMEI, true);
        sdk.startEcarResuce(host, IMEI, 2, callBack);
        // With a valid date and a used first item, the call opens RescueLiveActivity and answers
        // nothing, carrying sos type 2 as an extra.
        Intent call = nextScreen();
        assertEquals(RescueLiveActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(2, call.getIntExtra("ECARCALL_SOS_TYPE", 0));
        assertTrue(answers.isEmpty());

        // An empty proItemList is refused the same way as an unused first item.
        backend.clearProItems(IMEI);
        sdk.startEcarResuce(host, IMEI, 2, callBack);
        assertEquals("error 1005 不能使用此功能", answer());
    }

    @Test
    public void startEcarResuceWithDeviceDetailsAnswersThroughItsOwnCallBackAndCalls() {
        // A separate list, so answers to the device-details overload can be told apart from the
        // shared callback's.
        List<String> own = new CopyOnWriteArrayList<>();
        sdk.addCar(host, IMEI, "VIN1", "TEST123", "E1", "T1", callBack);
        answer();
        // This IMEI was never registered, so its login gets 151108. The assertions after show that
        // the answer goes only to the callback passed here.
        sdk.startEcarResuce(host, "1", "866666666666666", "8986-1", "dev-1", "13700000000", recordingInto(own));
        waitFor(() -> !own.isEmpty());
        assertTrue(own.get(0), own.get(0).startsWith("error 151108 "));
        assertTrue(answers.isEmpty());

        // after a package-info query, a member's direct start still opens the call
        registerMember();
        sdk.getPackageInfo(host, IMEI, true, callBack);
        answer();
        // The same overload with the registered IMEI now opens the call screen instead of
        // answering.
        sdk.startEcarResuce(host, "1", IMEI, "8986-1", "dev-1", "13800000000", recordingInto(own));
        assertEquals(RescueLiveActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void violationPageShowsItsReply() {
        registerMember();
        // Sos type 14 opens the violation page with the IMEI as an extra. The page is then built
        // from that intent, and its result text is polled until the violation for TEST123 shows.
        sdk.startEcarResuce(host, IMEI, 14, callBack);
        Intent page = nextScreen();
        assertEquals(IMEI, page.getStringExtra("imei"));
        PeccanyInquiryActivity activity = Robolectric.buildActivity(PeccanyInquiryActivity.class, page).setup().get();
        TextView result = activity.findViewById(R.id.tv_peccany_result);
        waitFor(() -> result.getText().toString().contains("Speeding"));
    }
}
