/*
 * Tests how the check screen reacts to close broadcasts and activity results when there is no
 * stored device and no backend. Each test opens a fresh screen, sends CloseVideoEvent broadcasts
 * with chosen types and checks the panel text and buttons, what the cancel button starts, and when
 * the screen finishes.
 */
package com.synedex.ecarvideocall.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synedex.ecarvideocall.call.R;
import com.synedex.ecarvideocall.call.utils.VideoSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

    private CheckActivity activity;

    @Before
    public void openScreen() {
        VideoSettingsManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), false);
        // setup() takes the screen through create, start and resume before any broadcast is sent.
        activity = Robolectric.buildActivity(CheckActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_before_set_contact).getVisibility());
        assertNull("no stored device, no login to wait for", ShadowDialog.getLatestDialog());
    }

    /**
     * A null type sends the intent without the extra; idle then delivers the broadcast from the
     * paused main looper.
     */
    private void closeEvent(Integer type) {
        Intent intent = new Intent("com.synedex.video.CloseVideoEvent");
        if (type != null) {
            intent.putExtra("com.synedex.video.CloseVideoType", type);
        }
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void networkCloseEventShowsItsPanelAndCancelRedials() {
        // 1002 is the type this test pairs with the network panel; 90 below is the busy one.
        closeEvent(1002);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_before_set_contact).getVisibility());
        assertEquals("网络不稳定导致服务连接异常\n请尝试重新拨打", text(R.id.tv_error_type));
        assertEquals(View.GONE, activity.findViewById(R.id.bt_confirm).getVisibility());
        Button cancel = activity.findViewById(R.id.bt_cancel);
        assertEquals("重新拨打", cancel.getText().toString());

        cancel.performClick();
        // The call is started for a result rather than plainly, and the screen stays open to
        // receive that result.
        Intent redial = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RescueLiveActivity.class.getName(), redial.getComponent().getClassName());
        assertEquals("videoLifeRescue", redial.getStringExtra("ECARCALL_FORM"));
        assertTrue(redial.getBooleanExtra("ECARCALL_SOS_DIRECT", false));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void busyCloseEventAndBusyResultShowTheBusyPanel() {
        closeEvent(90);
        assertEquals("服务高峰期，坐席繁忙\n请稍后重新拨打", text(R.id.tv_error_type));
        assertEquals("重新拨打", text(R.id.bt_cancel));

        activity.findViewById(R.id.bt_cancel).performClick();
        Intent call = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("a new task would cancel the result at once", 0, call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Feeding back result code 90 shows the busy panel again, with its text split across two
        // views.
        shadowOf(activity).receiveResult(call, 90, null);
        assertEquals("服务高峰期，坐席繁忙", text(R.id.tv_error_type));
        assertEquals("请稍后重新拨打", text(R.id.tv_reminder));
    }

    @Test
    public void cancelClosesBeforeAnyCloseEventAndAPlainCloseEventFinishes() {
        // Type 7 is not one the screen reacts to, so the panel stays hidden.
        closeEvent(7);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_before_set_contact).getVisibility());
        // With no panel shown, cancel just finishes the screen.
        activity.findViewById(R.id.bt_cancel).performClick();
        assertTrue(activity.isFinishing());

        // A new screen is needed because the first is finishing; rebinding activity makes
        // closeEvent send through the new one.
        CheckActivity other = Robolectric.buildActivity(CheckActivity.class).setup().get();
        activity = other;
        // A close event with no type at all finishes the screen.
        closeEvent(null);
        assertTrue(other.isFinishing());
    }
}
