/*
 * Base for video screens that holds transient voice-call audio focus from onCreate until onDestroy
 * and fetches websocket settings through a lazily created WebSockeConfigDao. getWebSocketConfig
 * sends the request with a listener tagged ACTION_WSCONFIG, and a usable reply is stored with
 * WebSocketConfig.setWebSocketConfig before the subclass's init() runs. Every failure path,
 * including an empty or unsuccessful reply, posts message 10001 to baseVideoHandler for a toast
 * and then still calls init(), so subclasses must cope with starting without fresh settings.
 * Audio-service lookups are routed to the application context by the wrapper built in
 * attachBaseContext.
 */
package com.synedex.ecarvideocall.call.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.synedex.ecarvideocall.call.data.http.RequestDao;
import com.synedex.ecarvideocall.call.data.http.RequestListener;
import com.synedex.ecarvideocall.call.data.http.post.ws.WebSockeConfigDao;
import com.synedex.ecarvideocall.call.data.local.bean.ws.WSConfigBean;
import com.synedex.ecarvideocall.call.data.local.bean.ws.WebSocketConfigBean;
import com.synedex.ecarvideocall.call.log.LogUtil;
import com.synedex.ecarvideocall.call.utils.JsonParsingUtils;
import com.synedex.ecarvideocall.call.utils.VideoSettingsManager;
import com.synedex.ecarvideocall.call.websocket.WebSocketConfig;

public abstract class BaseVideoActivity extends Activity {


    //获取初始化参数的接口标志
    public static boolean IS_NEED_WEBSOCKT_CONFIGINFO = true;
    /**
     * Tag given to getRequestListener; the listener ignores results and failures under any other
     * tag.
     */
    public static final int ACTION_WSCONFIG = 3;//获取地址端口信息



    protected CoordinatorLayout fragment_live;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("melier", "***【执行】BaseVideoActivity onCreate()***");
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requested with a null listener so that onDestroy can release the same request with
        // abandonAudioFocus(null).
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }


    //获取webscoket 配置信息
    public void getWebSocketConfig() {
        // Created once and then reused; only the listener is replaced on each call.
        if (mWebSockeConfig == null) {
            mWebSockeConfig = new WebSockeConfigDao();
        }
        //添加监听
        mWebSockeConfig.setRequestListener(getRequestListener(ACTION_WSCONFIG), null);
        //平台类型
        String carVersion = "1";
        //身份信息
        String ID_CODE = VideoSettingsManager.getIdCode();
        String appName = VideoSettingsManager.getAppName();
        //接口版本
        String version = VideoSettingsManager.getVersion();
        //授权秘钥值
        String authKey = VideoSettingsManager.getInstance().getSOCKET_APPKEY();
        // The reply is delivered to the listener set above, which is why the listener is attached
        // before the request is sent.
        mWebSockeConfig.getRequestInfoByPost(carVersion, ID_CODE, appName, version, authKey);
    }


    private RequestDao mWebSockeConfig;
    /**
     * 获取请求返回的列表对象，来处理
     * @param action
     * @return
     */
    private RequestListener getRequestListener(final int action) {
        // onSuccess runs four checks in order: non-empty text, a parsed bean, success equal to the
        // string "true", and non-null data. The first check to fail calls onFailer with its own
        // code. For example, a reply whose success is "false" gives 10002, then errorHandle posts
        // the toast and calls init().
        return new RequestListener() {
            @Override
            public void onSuccess(Object result) {
                String data = null;
                if (action == ACTION_WSCONFIG) {//获取webscoket 配置接口
                    data = result.toString();
                    if (!TextUtils.isEmpty(data)) {//判空
                        LogUtil.e("melier", "【websocket 配置接口】");
                        WebSocketConfigBean bean = JsonParsingUtils.jsonToObjectForFastJson(data, WebSocketConfigBean.class);
                        if (bean != null) {
                            if ("true".equals(bean.getSuccess())) {
                                WSConfigBean configBean = bean.getData();
                                if (configBean != null) {
                                    // Stored before init() so the subclass can read the new
                                    // settings when it starts.
                                    WebSocketConfig.setWebSocketConfig(configBean);
                                    BaseVideoActivity.this.init();
                                } else {
                                    onFailer("10001", "【websocket 配置接口】：获取配置信息为空！");
                                }
                            } else {
                                onFailer("10002", "【websocket 配置接口】：获取配置信息为空！");
                            }
                        } else {
                            onFailer("10002", "【websocket 配置接口】：获取配置信息为空！");
                        }
                    } else {
                        onFailer("10003", "【websocket 配置接口】：获取配置信息为空！");
                    }
                }

            }

            // Codes raised by onSuccess end here as well; the code and message are only logged
            // before errorHandle runs.
            @Override
            public void onFailer(String error, String erroe) {
                if (action == ACTION_WSCONFIG) {
                    LogUtil.e("melier", "errorCode:" + error + ",erroe:" + erroe);
                    errorHandle(null);
                }
            }
        };

    }

    /**
     * The info argument is not used. The toast is posted through the handler, and init() then runs
     * without any new settings having been stored.
     */
    private void errorHandle(String info) {
        baseVideoHandler.sendEmptyMessage(10001);
        BaseVideoActivity.this.init();
    }


    /**
     * 音频服务取自应用级 Context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Only AUDIO_SERVICE is redirected; every other name falls through to the normal lookup.
        // The AudioManager fetched in onCreate and onDestroy comes through this wrapper.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("melier", "***【执行】BaseVideoActivity onDestroy()***");
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(null);
        // Drops a pending 10001 message so no toast is posted after the screen is gone.
        baseVideoHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.e("melier", "***【执行】BaseVideoActivity onSaveInstanceState()***");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("baseVideoActivity", "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called from the websocket listener after settings are stored, and also after any failure.
     */
    public abstract void init();

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity; only what 10001 has an effect.
     */
    Handler baseVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10001) {
                Toast.makeText(getApplicationContext(), "获取网络接口失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
