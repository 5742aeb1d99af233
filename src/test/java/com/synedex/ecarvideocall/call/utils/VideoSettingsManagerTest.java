/*
 * Checks VideoSettingsManager's static helpers and TimeUtil without a backend. getRequestType is
 * checked first with no user bean, then with one whose service items give some codes another
 * ability. The six-argument startEcarCall is checked for the device it writes to PreferenceUtil
 * and the screen it starts. TimeUtil.isMembershipAvailable is checked at its date boundary and on
 * empty, null and wrongly formatted input.
 */
package com.synedex.ecarvideocall.call.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.synedex.ecarvideocall.call.Bean.DeviceBean;
import com.synedex.ecarvideocall.call.Bean.JunjieServiceItem;
import com.synedex.ecarvideocall.call.Bean.RegisterMacBean;
import com.synedex.ecarvideocall.call.Bean.YeMaServiceItem;
import com.synedex.ecarvideocall.call.activity.CheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsManagerTest {

    /**
     * Sets only the code and ability; every other field of the item keeps its default.
     */
    private static YeMaServiceItem item(String code, String ability) {
        YeMaServiceItem item = new YeMaServiceItem();
        item.setItemCode(code);
        item.setServiceAbility(ability);
        return item;
    }

    @Test
    public void requestTypeMapsTheCallAndServiceItemsOverrideIt() {
        // yiCheAnUserBean is static, so it is cleared first to keep state left by other tests from
        // changing the default mapping.
        VideoSettingsManager.yiCheAnUserBean = null;
        assertEquals("intercomNavi", VideoSettingsManager.getRequestType("Navi"));
        assertEquals("intercomCarTrouble", VideoSettingsManager.getRequestType("CarTrouble"));
        // An unrecognised call type is expected to fall back to videoLifeRescue.
        assertEquals("videoLifeRescue", VideoSettingsManager.getRequestType("Unknown"));

        RegisterMacBean bean = new RegisterMacBean();
        JunjieServiceItem serviceItem = new JunjieServiceItem();
        serviceItem.setProItemList(new ArrayList<>());
        // The assertions below expect ability "2" on Navi to turn intercomNavi into videoNavi,
        // while "1" on Accident leaves AccidentGuide as intercom.
        serviceItem.getProItemList().add(item("Navi", "2"));
        serviceItem.getProItemList().add(item("LifeRescue", "1"));
        serviceItem.getProItemList().add(item("Accident", "1"));
        bean.setServiceItem(serviceItem);
        VideoSettingsManager.yiCheAnUserBean = bean;
        try {
            assertEquals("videoNavi", VideoSettingsManager.getRequestType("Navi"));
            assertEquals("intercomAccidentGuide", VideoSettingsManager.getRequestType("AccidentGuide"));
            // LifeRescue answers at once, whatever its item says
            assertEquals("videoLifeRescue", VideoSettingsManager.getRequestType("LifeRescue"));
        } finally {
            // Reset in finally, so a failed assertion does not leave the bean set for tests that
            // run after it in the same JVM.
            VideoSettingsManager.yiCheAnUserBean = null;
        }
    }

    @Test
    public void startEcarCallStoresTheDeviceAndOpensTheCheckScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // initSDK gets the application context before the call, and the test then reads the stored
        // device back through PreferenceUtil.
        VideoSettingsManager.getInstance().initSDK(host.getApplicationContext(), false);

        VideoSettingsManager.getInstance().startEcarCall(host, "1", "860000000000001", "8986000000", "dev-1", "13800000000");

        // The getters below check the argument positions: IMEI second, device id fifth and mobile
        // last.
        DeviceBean device = (DeviceBean) PreferenceUtil.getInstance().getObjectFromString("DEVICE_INFO");
        assertEquals("860000000000001", device.getImei());
        assertEquals("13800000000", device.getMobile());
        assertEquals("dev-1", device.getDeviceId());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void membershipIsValidUntilItsLastDay() {
        // Today is still valid, so a membership lasts through its given date.
        assertTrue(TimeUtil.isMembershipAvailable(LocalDate.now().toString()));
        assertTrue(TimeUtil.isMembershipAvailable(LocalDate.now().plusYears(1).toString()));
        assertFalse(TimeUtil.isMembershipAvailable(LocalDate.now().minusDays(1).toString()));
        assertFalse(TimeUtil.isMembershipAvailable(""));
        assertFalse(TimeUtil.isMembershipAvailable(null));
        // A slash-separated date is rejected even when far ahead, so the format must match
        // yyyy-MM-dd as well as the date.
        assertFalse(TimeUtil.isMembershipAvailable("2099/01/01"));
    }
}
