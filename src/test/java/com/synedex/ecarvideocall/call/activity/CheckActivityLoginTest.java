/*
 * Runs CheckActivity's login against StandInBackend with a stored device. One test waits until the
 * backend has seen the device and then removes it, expecting the account error panel. The other
 * stops the backend first and expects the failure panel with no confirm button.
 */
package com.synedex.ecarvideocall.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.synedex.ecarvideocall.call.Bean.DeviceBean;
import com.synedex.ecarvideocall.call.R;
import com.synedex.ecarvideocall.call.StandInTestBase;
import com.synedex.ecarvideocall.call.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The check screen's login with the stored device, answered by the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityLoginTest extends StandInTestBase {

    /**
     * The same IMEI is stored before each test and polled for on the backend.
     */
    private static final String IMEI = "860000000000002";

    @Before
    public void storeDevice() {
        DeviceBean device = new DeviceBean();
        device.setImei(IMEI);
        device.setMobile("13800000000");
        // Stored under DEVICE_INFO before any activity exists, so the screen opens with a device
        // to log in with.
        PreferenceUtil.getInstance().setObjectToString("DEVICE_INFO", device);
    }

    @Test
    public void deviceUnknownAtLoginShowsTheAccountErrorPanel() throws InterruptedException {
        // create() runs no queued task: the direct login's answer waits until the device is gone
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class).create().get();
        // Waits at most 500 × 10 ms = 5 s for the backend to see the IMEI, without idling the
        // looper, so no reply is handled yet.
        for (int i = 0; i < 500 && !backend.isRegistered(IMEI); i++) {
            Thread.sleep(10);
        }
        backend.removeDevice(IMEI);

        View panel = activity.findViewById(R.id.ll_before_set_contact);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("账号信息异常", ((TextView) activity.findViewById(R.id.tv_error_type)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_reminder)).getText().toString().contains("请先添加设备"));
    }

    @Test
    public void unreachableBackendShowsTheFailurePanel() {
        // Stopped before setup, so every request from the screen fails to connect.
        backend.stop();
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class).setup().get();
        View panel = activity.findViewById(R.id.ll_before_set_contact);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("执行异常", ((TextView) activity.findViewById(R.id.tv_error_type)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_confirm).getVisibility());
    }
}
