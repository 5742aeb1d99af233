/*
 * Shows the device login check and its error panels. onCreate reads DEVICE_INFO from
 * PreferenceUtil, starts a direct login through HttpUtils with httpListener and shows
 * UpdataDialog. A successful "3041" reply triggers a second login, and a failed "3021" reply or
 * any request failure fills the llBeforeAdd panel with an error text. A CheckReceiver listens for
 * the close-video broadcast and either finishes the screen or switches the panel to a redial state
 * by setting closeEventType. bt_cancel reads closeEventType to choose between finishing and
 * launching RescueLiveActivity, whose result code 90 shows the busy-agents panel.
 */
package com.synedex.ecarvideocall.call.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synedex.ecarvideocall.call.Bean.DeviceBean;
import com.synedex.ecarvideocall.call.Bean.RegisterMacBean;
import com.synedex.ecarvideocall.call.R;
import com.synedex.ecarvideocall.call.handlecall.HttpListener;
import com.synedex.ecarvideocall.call.log.LogUtil;
import com.synedex.ecarvideocall.call.utils.HttpUtils;
import com.synedex.ecarvideocall.call.utils.PreferenceUtil;
import com.synedex.ecarvideocall.call.utils.SystemTools;
import com.synedex.ecarvideocall.call.widgets.UpdataDialog;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CheckActivity extends BaseActivity  implements View.OnClickListener {

    private final String TAG = "RegisterActivity";
    private RelativeLayout rlBack;
    private ImageView ivErrorReminder;
    private PercentRelativeLayout llBeforeAdd,llReconnect;
    private TextView tvTitle;
    private Button btConfirm, btCancel,btReconnect;
    private TextView tvErrorType, tvReminder,tvReconnect,tvExpire,tvServiceName;
    /**
     * This activity itself, set in onCreate before anything else uses it.
     */
    private Context context;
    private RegisterMacBean yemaUserBean;
    /**
     * Decremented only by timeCountRunnable; nothing here resets it to 10.
     */
    private int countdown = 10;
    private String strImei = "";
    private String strName, strPhone;
    private boolean isFirstError = true;
    /**
     * Stays 0 until CheckReceiver sets 1002 or 90. onClick finishes on bt_cancel while it is 0 and
     * redials otherwise.
     */
    private Integer closeEventType = 0;
    private CheckReceiver checkReceiver;
    /**
     * Kept from DEVICE_INFO so the second login in httpListener sends the same IMEI.
     */
    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_renew);
        context = this;
        initViews();
        // Registered here and removed in onDestroy, so the receiver lives as long as the screen
        // does.
        registerReceiver();
        // Login starts only when DEVICE_INFO is stored and has a non-null IMEI. The progress
        // dialog shown with it is dismissed from httpListener callbacks.
        DeviceBean deviceInfo = (DeviceBean) PreferenceUtil.getInstance().getObjectFromString("DEVICE_INFO");
        imei = deviceInfo != null ? deviceInfo.getImei() : null;
        // Without stored device info, or with a null IMEI, no request is sent, no dialog is shown
        // and the panel stays hidden.
        if (deviceInfo!=null && null != imei) {
            HttpUtils.userDirectLogin(context, imei, deviceInfo.getMobile(), deviceInfo.getCarCode(), deviceInfo.getDeviceType(), deviceInfo.getSpCode(), deviceInfo.getBusinessCode(), deviceInfo.getProductId(), httpListener);
            UpdataDialog.newInstance().show(context);
        }
    }

    private void initViews() {
        rlBack = findViewById(R.id.rl_backward);
        llBeforeAdd = findViewById(R.id.ll_before_set_contact);
        llReconnect = findViewById(R.id.ll_reconnect);
        tvTitle = findViewById(R.id.tv_title);
        btConfirm = findViewById(R.id.bt_confirm);
        btCancel = findViewById(R.id.bt_cancel);
        btReconnect = findViewById(R.id.bt_reconnect);
        tvErrorType = findViewById(R.id.tv_error_type);
        tvReminder = findViewById(R.id.tv_reminder);
        tvReconnect = findViewById(R.id.tv_reconnect);
        tvExpire = findViewById(R.id.tv_expiretime);
        tvServiceName = findViewById(R.id.tv_service_name);
        ivErrorReminder = findViewById(R.id.iv_error_reminder);
        rlBack.setOnClickListener(this);
        btConfirm.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btReconnect.setOnClickListener(this);
        // Hidden until a login callback, a broadcast or a result code 90 fills it and makes it
        // visible.
        llBeforeAdd.setVisibility(View.INVISIBLE);
    }

    private void registerReceiver() {
        //注册接收视频通话关闭广播
        checkReceiver = new CheckReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The sender's action must match this string exactly; the event kind travels in the int
        // extra com.synedex.video.CloseVideoType.
        intentFilter.addAction("com.synedex.video.CloseVideoEvent");
        context.registerReceiver(checkReceiver, intentFilter);
    }


    /**
     * Confirm and back both finish. Cancel finishes only while closeEventType is 0. After a 1002
     * or 90 broadcast relabels it as redial, it starts the video again, but only when SystemTools
     * reports a network.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_confirm) {
            finish();
        } else if (v.getId() == R.id.rl_backward) {
            finish();
        } else if (v.getId() == R.id.bt_cancel) {
            if (closeEventType == 0) {
                finish();
            } else {
                if (SystemTools.isNetworkAvailable(context)) {
                    startVideo();
                } else {
                    Toast.makeText(context, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child returning 90 shows this panel. The pattern
        // links runs of five or more digits as tel: numbers; this text has no digits, so no link
        // is added.
        if (resultCode == 90) {
            llBeforeAdd.setVisibility(View.VISIBLE);
            tvErrorType.setText("服务高峰期，坐席繁忙");
            tvReminder.setTextSize(14);
            tvReminder.setText(Html.fromHtml("请稍后重新拨打"));
            ivErrorReminder.setBackgroundResource(R.drawable.no_waitor);
            Pattern pattern = Pattern.compile("\\d{5,}");
            Linkify.addLinks(tvReminder, pattern, "tel:");
        }
    }

    /**
     * Reads the display name and _ID from the first row of uri, then the first NUMBER row whose
     * CONTACT_ID equals that _ID. Returns null only when the first query gives no cursor. If the
     * phone query gives none, slot 1 stays null.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            contact[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                    null, null);
            if (phone != null) {
                phone.moveToFirst();
                contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phone.close();
            }
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    private void goHome() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // context is this activity, the same object used to register, so the receiver is removed
        // from where it was added.
        if (checkReceiver!=null && context!=null) {
            context.unregisterReceiver(checkReceiver);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * Launched for result with request 1001, so a result code 90 from it reaches onActivityResult.
     * setFlags replaces any flags on the intent with FLAG_ACTIVITY_CLEAR_TOP alone.
     */
    private void startVideo() {
        Intent intent = new Intent();
        intent.setClass(context, RescueLiveActivity.class);
        intent.putExtra("ECARCALL_FORM", "videoLifeRescue");
        intent.putExtra("ECARCALL_SOS_TYPE", 2);
        intent.putExtra("ECARCALL_SOS_REQTYPE", "1");
        intent.putExtra("ECARCALL_SOS_DIRECT", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1001);
    }

    /**
     * Receivers registered without a Handler run on the main thread, so the view updates below
     * happen on the UI thread.
     */
    class CheckReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //判断是否收到com.ecar.video.CloseVideoEvent广播
            Integer event = intent.getIntExtra("com.synedex.video.CloseVideoType", 1001);
            // A broadcast without the extra reads as 1001 and finishes the screen. 1002 and 90
            // differ only in their texts and image: both hide the service name, expiry, confirm
            // button and reminder, and relabel cancel as redial.
            if (event == 1001) {
                finish();
            } else if (event == 1002) {
                closeEventType = 1002;
                btCancel.setText("重新拨打");
                tvErrorType.setText("网络不稳定导致服务连接异常\n请尝试重新拨打");
                ivErrorReminder.setBackgroundResource(R.drawable.timeout);
                llBeforeAdd.setVisibility(View.VISIBLE);
                tvServiceName.setVisibility(View.GONE);
                tvExpire.setVisibility(View.GONE);
                btConfirm.setVisibility(View.GONE);
                tvReminder.setVisibility(View.INVISIBLE);
            } else if (event == 90) {
                closeEventType = 90;
                btCancel.setText("重新拨打");
                tvErrorType.setText("服务高峰期，坐席繁忙\n请稍后重新拨打");
                ivErrorReminder.setBackgroundResource(R.drawable.no_waitor);
                llBeforeAdd.setVisibility(View.VISIBLE);
                tvServiceName.setVisibility(View.GONE);
                tvExpire.setVisibility(View.GONE);
                btConfirm.setVisibility(View.GONE);
                tvReminder.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * "3041" is the direct-login reply; when it succeeds, a second login runs with the device
     * IMEI. "3021" is that second reply. Other codes only dismiss the dialog.
     */
    public HttpListener httpListener = new HttpListener() {

        // The dialog is dismissed first on every reply, whatever its code.
        @Override
        public void onSuccess(String code, String result) {
            UpdataDialog.newInstance().dismiss();
            if (code == "3041") {
                LogUtil.e("LoginActivity", result);
                JSONObject obj = JSON.parseObject(result);
                if (obj != null && obj.getString("success").equals("true")) {
                    // The second login pairs the stored IMEI with the IMEI that SystemTools reads
                    // from this device.
                    String ImeiUserRegister = SystemTools.getDeviceImeiNumber(context);
                    HttpUtils.userLogin(CheckActivity.this.imei, ImeiUserRegister, httpListener);
                }
            } else if (code == "3021") {
                UpdataDialog.newInstance().dismiss();
                JSONObject objlogin = JSON.parseObject(result);
                if (objlogin != null) {
                    // On success the data field is read, and nothing else changes on screen.
                    if (objlogin.getString("success").equals("true")) {
                        String data = objlogin.getString("data");
                    } else if (objlogin.getString("success").equals("false")) {
                        String errorMsg = objlogin.getString("errorMesaage");
                        UpdataDialog.newInstance().dismiss();
                        // A code outside the three below leaves the panel unchanged; only the
                        // toast shows.
                        String errorCode = objlogin.getString("errorCode");
                        // 151108, 151105 and 151106 all show the account-error panel. 151106 uses
                        // 16sp text without the line break; the other two use 14sp.
                        if (StringUtils.isNotEmpty(errorCode)) {
                            if (errorCode.equals("151108"))
                            {
                                llBeforeAdd.setVisibility(View.VISIBLE);
                                tvErrorType.setText("账号信息异常");
                                tvReminder.setTextSize(14);
                                tvReminder.setText(Html.fromHtml("设备信息异常，请先添加设备后重试<br>重试失败，请致电<font color='#334eff'>4000000000</font color>"));
                            }
                            if (errorCode.equals("151105"))
                            {
                                llBeforeAdd.setVisibility(View.VISIBLE);
                                tvErrorType.setText("账号信息异常");
                                tvReminder.setTextSize(14);
                                tvReminder.setText(Html.fromHtml("设备信息异常，请先添加设备后重试<br>重试失败，请致电<font color='#334eff'>4000000000</font color>"));
                            }
                            if (errorCode.equals("151106"))
                            {
                                llBeforeAdd.setVisibility(View.VISIBLE);
                                tvErrorType.setText("账号信息异常");
                                tvReminder.setTextSize(16);
                                tvReminder.setText(Html.fromHtml("设备信息异常，请先添加设备后重试重试失败，请致电<font color='#334eff'>4000000000</font color>"));
                            }
                        }
                        // The message is read from the key "errorMesaage" exactly as written.
                        if (errorMsg != null)
                            Toast.makeText(CheckActivity.this.context, errorMsg, Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(CheckActivity.this.context, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

        // Every failure first shows the generic error panel. Its reminder contains a ten-digit run
        // that matches \d{5,} and is linked as tel:. Only 3022 and 3040 also show llReconnect;
        // 3010 and any other code leave it as it was.
        @Override
        public void onFailer(String code, String result, String result2) {
            llBeforeAdd.setVisibility(View.VISIBLE);
            tvServiceName.setVisibility(View.GONE);
            tvExpire.setVisibility(View.GONE);
            btConfirm.setVisibility(View.GONE);
            tvErrorType.setText("执行异常");
            tvReminder.setTextSize(14);
            tvReminder.setText(Html.fromHtml("请致 4000000000 电联系客服"));
            ivErrorReminder.setBackgroundResource(R.drawable.loading_failed);
            Pattern pattern = Pattern.compile("\\d{5,}");
            Linkify.addLinks(tvReminder, pattern, "tel:");
            UpdataDialog.newInstance().dismiss();
            switch (code) {
                case "3010":
                    break;
                case "3022":
                    llReconnect.setVisibility(View.VISIBLE);
                    break;
                case "3040":
                    llReconnect.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Message 2 shows the panel and hides cancel, while 1008, 1013, 1020 and 1011 show long
     * toasts. Message 1, which timeCountRunnable posts on every run except the one reaching 0,
     * matches no case and does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    llBeforeAdd.setVisibility(View.VISIBLE);
                    btCancel.setVisibility(View.GONE);
                    break;
                case 1008:
                    //设置当前终端不可用
                    Toast.makeText(getApplicationContext(), "当前没有设备可用,请绑定设备", Toast.LENGTH_LONG).show();
                    break;
                case 1013:
                    Toast.makeText(getApplicationContext(), "请求太过频繁，请稍后重试", Toast.LENGTH_LONG).show();
                    break;

                case 1020:
                    Toast.makeText(getApplicationContext(), "网络请求超时", Toast.LENGTH_LONG).show();
                    break;
                case 1011:
                    Toast.makeText(getApplicationContext(), "验证码失效，请重新获取", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    /**
     * Counts down from 10: the run that takes countdown to 0 posts 2 and every other run posts 1.
     * For example, the tenth run posts 2. Later runs go negative and post 1 again.
     */
    Runnable timeCountRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown == 0) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    };


}
