/*
 * Fills a single text view with the result of a violation inquiry. The car code and device type
 * come from the device stored under DEVICE_INFO, or are empty when none is stored. The IMEI comes
 * from the intent, and the two remaining arguments are passed as empty strings. A success shows
 * the reply body, and a failure shows only the error message.
 */
package com.synedex.ecarvideocall.call.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.synedex.ecarvideocall.call.Bean.DeviceBean;
import com.synedex.ecarvideocall.call.R;
import com.synedex.ecarvideocall.call.handlecall.HttpListener;
import com.synedex.ecarvideocall.call.utils.HttpUtils;
import com.synedex.ecarvideocall.call.utils.PreferenceUtil;

/**
 * The violation inquiry of the car, opened with extra "imei": shows the backend's reply.
 */
public class PeccanyInquiryActivity extends BaseActivity {

    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peccany_inquiry);
        tvResult = findViewById(R.id.tv_peccany_result);
        DeviceBean device = (DeviceBean) PreferenceUtil.getInstance().getObjectFromString("DEVICE_INFO");
        String carCode = device == null ? "" : device.getCarCode();
        String deviceType = device == null ? "" : device.getDeviceType();
        HttpUtils.getWeiZhang(getIntent().getStringExtra("imei"), carCode, "", "", deviceType, new HttpListener() {
            @Override
            public void onSuccess(String code, String result) {
                tvResult.setText(result);
            }

            @Override
            public void onFailer(String code, String errorCode, String errorMessage) {
                tvResult.setText(errorMessage);
            }
        });
    }
}
