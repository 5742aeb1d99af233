/*
 * Keeps process-wide call settings as a lazily built singleton with many static fields, sets up
 * the video SDK, a websocket session and a GPS listener, and runs login-gated service requests.
 * Each public entry method checks the network, records the context, callback and a sosType, may
 * persist the device as JSON in preferences, then sends an HttpUtils request that reports back to
 * the shared httpListener. On a successful login with valid membership, the listener saves the
 * user bean and calls startVideo, which uses sosType to send a follow-up HTTP request or open a
 * call activity. initSDK must run before openWebSocket and before any Handler message that
 * broadcasts. releaseSDK drops the singleton, so the next getInstance builds a fresh SDK kit while
 * all static fields keep their values.
 */
package com.synedex.ecarvideocall.call.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synedex.ecarvideocall.call.Bean.DeviceBean;
import com.synedex.ecarvideocall.call.Bean.DeviceListBean;
import com.synedex.ecarvideocall.call.Bean.YeMaServiceItem;
import com.synedex.ecarvideocall.call.Bean.RegisterMacBean;
import com.synedex.ecarvideocall.call.activity.CheckActivity;
import com.synedex.ecarvideocall.call.activity.PeccanyInquiryActivity;
import com.synedex.ecarvideocall.call.activity.RescueLiveActivity;
import com.synedex.ecarvideocall.call.activity.ValidityCallBack;
import com.synedex.ecarvideocall.call.constants.Constants;
import com.synedex.ecarvideocall.call.data.http.HttpConfig;
import com.synedex.ecarvideocall.call.data.local.bean.register.NewCheckBean;
import com.synedex.ecarvideocall.call.handlecall.HttpListener;
import com.synedex.ecarvideocall.call.log.LogUtil;
import com.synedex.ecarvideocall.call.websocket.SessionWebSocket;
import com.synedex.ecarvideocall.call.widgets.UpdataDialog;
import com.google.gson.Gson;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAvConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * 应用需要操作登录业务和视频SDK中间的 VideoSettiongs 信息的工具类
 * <p>
 * 包含AppId、Signkey、UserId、Userame等等一些配置信息
 */


public class VideoSettingsManager {
    /**
     * Built by the no-argument Handler constructor, so messages are handled on the Looper of the
     * thread that first creates the singleton. initSDK hands this handler to SessionWebSocket, so
     * that object can post messages here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only what 1012 is handled; any other message code is ignored.
            switch (message.what) {
                //登录socket服务器
                case 1012:
                    // socketConnectNumber is reset nowhere in this class, so only the first 1012
                    // message per instance sends the login broadcast. A new instance made after
                    // releaseSDK starts again from zero.
                    if (socketConnectNumber == 0) {
                        Intent intent = new Intent();
                        intent.setAction(ConstantUtils.ACTION_WEB_SOCKET_CONNECT);
                        intent.putExtra("connect_type", "login");
                        // Needs applicaitonContext, which is set by initSDK or setContext, before
                        // any 1012 message arrives.
                        applicaitonContext.sendBroadcast(intent);
                        socketConnectNumber++;
                    }
            }
        }
    };
    private final String TAG = "VideoSettingsManager";
    /**
     * Static and replaced on every initSDK call, so openWebSocket and closeWebSocket act on the
     * session from the latest init.
     */
    public static SessionWebSocket sessionWebSocket;
    public Context activityContext;//当前上一个activity
    public Context applicaitonContext;//全局context;
    public boolean websockeIsReconnect = false; //websocket 是否是断线重连
    private boolean noSign = true;
    public int socketConnectNumber = 0;//记录建立socket链接的个数
    public  static boolean isDial = false;//socket 当前是否启动了一个呼叫流程
    public  static boolean isNotify =false;
    public static boolean isError;
    public static String seatName;
    private String SOCKET_APPKEY = "YOUR_SOCKET_APPKEY";

    public static final int IS_MEMBER_ON = 1;//是否是e三会员,开启
    public static final int IS_MEMBER_OFF = 2;//是否是e三会员,关闭
    public static final int IS_NOT_MEMBER = 0;//不是会员
    /**
     * Text form of the member codes above; the default "0" matches IS_NOT_MEMBER.
     */
    public static String isMember = "0";

    /**
     * Returned unchanged by both getSdkVersion and getVersion.
     */
    private static final String version = "1.0.1";
    /**
     * zego SDK
     * 即构SDK相关
     */
    private ZegoAVKit mZegoAVKit = null;
    private ZegoAvConfig mZegoAvConfig = null;
    // 即构平台分配的 AppID 与签名，需替换为实际值
    private static final long ZEGO_APP_ID = 0L;
    private static final byte[] ZEGO_APP_SIGN = new byte[32];

    public String getUserName() {
        return userName;
    }

    /**
     * Writes the static field, so the value is shared process-wide and outlives the singleton when
     * releaseSDK clears it; the other static setters here behave the same way.
     */
    public void setUserName(String userName) {
        VideoSettingsManager.userName = userName;
    }

    public static  String channelId = ""; //频道id/房间号
    public static  String userId = ""; //用户id
    private static String appName = "ShangRui"; //应用名称
    private static String osType = "Android"; //客户端类型
    public static String userName = ""; //用户名称
    //terminalId + timestamp
    private static String opId = "";//操作Id
    //terminal => imei
    private static String idCode = "";//设备Id
    public static boolean isPlaying = false;//判断视频是否正在连接
    public static  boolean hasDownloadNavi = false;//判断是否存在导航包
    public static String three_channelId = "";//接收第三方参数
    public static String lat;
    public static String lng;
    static LocationManager locationManager;
    static LocationListener locationListener;

    /**
     * Starts as Constants.NOT_CALL_BACK and changes only through setIsCallBack.
     */
    private static Integer isCallBack = Constants.NOT_CALL_BACK;//呼叫回调

    /**
     * Static guard that lets initZegoSdk run its setup once until releaseZegoSdk clears it, even
     * though initSDK may be called again.
     */
    private static boolean hasInitZEGOSDK = false;
    //操作上传的标识
    public static boolean hasUploadRescueInfo = false;
    public static boolean noWaitor = false;//是否在挂断后已经无人接单
    public static  boolean hasHangOn = false;//是否在回顾阶段手动挂断

    public static ArrayList<YeMaServiceItem> serviceItems;
    public static String playStreamId; //拉流id
    public static String thirdPartyPlayStreamID;
    private static VideoSettingsManager sInstance = null;

    public static String publishStreamId = "";
    public static String rescueSessionId = ""; //呼叫编号 callNo

    public String getPlayStreamId() {
        return playStreamId;
    }

    public void setPlayStreamId(String playStreamId) {
        VideoSettingsManager.playStreamId = playStreamId;
    }

    /**
     * Builds a new id on every call and overwrites the static publishStreamId. If the user bean is
     * missing or its terminal id does not parse, the exception is caught and terminalId stays 0.
     * Example: random 1234 with terminal id "77" gives "123477ecarTerminal", and a null bean gives
     * "12340ecarTerminal". The random part comes first here but comes after the terminal id in
     * initZegoSdk.
     */
    public String getPublishStreamId() {
        // nextInt(60000) yields 0 to 59999.
        Random random = new SecureRandom();
        Integer terminalId = 0;
        try {
            terminalId = Integer.valueOf(yiCheAnUserBean.getTerminal().getTerminalId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotEmpty(String.valueOf(terminalId)))
            publishStreamId = String.valueOf(random.nextInt(60000)) + terminalId +"ecarTerminal";
        else
            publishStreamId = String.valueOf(random.nextInt(60000)) + "ecarTerminal";


        return publishStreamId;
    }

    public void setPublishStreamId(String publishStreamId) {
        VideoSettingsManager.publishStreamId = publishStreamId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        VideoSettingsManager.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        VideoSettingsManager.userId = userId;
    }
    /**
     * SDK提供方
     */
    public static String sdkProvider = "即构";
    public Location location;

    /**
     * 获得SDK版本号
     */
    public String getSdkVersion(Context context) {
        // The context argument is ignored; the constant version is returned.
        return version;
    }

    /**
     * Set by the second startEcarCall and read here only through getAppKey.
     */
    private String appKey;
    private String deviceType;
    /**
     * Holds the systemEnvironment value from getResuceInfo and is passed on to
     * HttpUtils.getRescueInfo by startVideo case 21; it stays 0 if getResuceInfo never ran.
     */
    private int answerState;
    /**
     * Single slot that receives every httpListener result, so the entry method called most
     * recently gets all responses, including those for earlier requests still in flight.
     */
    private ValidityCallBack validityCallBack;
    /**
     * Set by getResuceInfo and the four-argument startEcarResuce; startVideo case 14 sends it as
     * the "imei" extra.
     */
    private String deviceImei;
    private NewCheckBean newCheckBean;

    /**
     * Holds the systemFailure value from getResuceInfo and is forwarded by startVideo case 21.
     */
    private int terminalType;
    private String imei;
    /**
     * getPackageInfo stores its imei argument here, and startVideo case 22 sends it as the iccid
     * to HttpUtils.getPackageInfo.
     */
    private String iccid;
    private String carCode;
    private String vin;
    private String engineNum;
    private String frameNumber;
    /**
     * Chooses the branch in startVideo after login: 14 opens the violation query screen, 21, 22
     * and 23 send HTTP requests, and any other value starts a video call.
     */
    private int sosType;
    /**
     * Static, so it keeps its value when the singleton is replaced.
     */
    private static String registrationId;//推送唯一标识
    public static int twoOrThree = 0;
    public static boolean checkClient = false;

    /**
     * 单例模式获取参数
     *
     * @return
     */
    public static VideoSettingsManager getInstance() {
        if (sInstance == null) {
            synchronized (VideoSettingsManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoSettingsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * zego 构造方法
     */
    private VideoSettingsManager() {
        // The kit exists from construction, but initZegoSdk must still run before it is usable for
        // calls.
        mZegoAVKit = new ZegoAVKit();
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSOCKET_APPKEY() {
        return SOCKET_APPKEY;
    }

    public void setSOCKET_APPKEY(String SOCKET_APPKEY) {
        this.SOCKET_APPKEY = SOCKET_APPKEY;
    }

    /**
     * 初始化SDK链接Appkey等sdk必备的信息
     *
     * @param applicationContext 应用Context
     */
    public void initSDK(Context applicationContext, boolean websocketEnvironment) {
        if (applicationContext != null) {
            this.applicaitonContext = applicationContext;
            // Must come before initZegoSdk, which reads HttpConfig.getIsFormalEnvironment to pick
            // the SDK test environment.
            setWebSocketEnvironMent(applicaitonContext,websocketEnvironment);
            // Replaces the session just made inside setWebSocketEnvironMent; both get the same
            // handler, and this one is the one kept.
            sessionWebSocket = new SessionWebSocket(applicaitonContext,handler);
            switch (sdkProvider) {
                case "即构":
                    initZegoSdk(applicationContext,websocketEnvironment);
                    // Registers the GPS listener only when activityContext is already set, which
                    // happens through the startEcar* and query entry methods. On a first init
                    // before any of them, it only logs.
                    formListenerGetLocation();
                    break;
                case "腾讯":
                    initTencentSdk(applicationContext);
                    break;
                case "网易":
                    initNetEaseSdk(applicationContext);
                    break;
                default:
                    break;
            }

        } else {
            LogUtil.e("VideoSettingsManager", "context为空，无法初始化");
        }
    }

    /**
     * 动态配置socket连接的环境
     * @param context
     * @param isFormalEnvironmentStr
     */
    private void setWebSocketEnvironMent(Context context, boolean isFormalEnvironmentStr) {
        // Persists the flag under this key and also sets it in HttpConfig for the current process.
        PreferenceUtil.getInstance().setBooleanValue("com.synedex.set.websocket.environment", isFormalEnvironmentStr);
        HttpConfig.setIsFormalEnvironment(isFormalEnvironmentStr);
        sessionWebSocket = new SessionWebSocket(context, handler);
    }

    /**
     * Returns at once while hasInitZEGOSDK is true, so repeated initSDK calls keep the first
     * channel, user and stream ids. The kit is configured, then initialized with the app id and
     * sign, then given a Low-level config in portrait mode.
     */
    private void initZegoSdk(Context applicationContext, boolean isFormalEnvironmentStr) {
        if (hasInitZEGOSDK)
            return;
        LogUtil.i("VideoSettingsManager", "initSDK start=============");
        mZegoAVKit.setBusinessType(2);

        // A false (non-formal) environment switches the SDK to its test environment.
        mZegoAVKit.setTestEnv(!HttpConfig.getIsFormalEnvironment());

        mZegoAVKit.setBusinessType(2);//业务类型 普通有状态停留

        // The orientation and config calls below come after init.
        mZegoAVKit.init(ZEGO_APP_ID, ZEGO_APP_SIGN, applicationContext);

        LogUtil.i("VideoSettingsManager", "initSDK  inited=============");

        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.Low);

        //设置竖屏
        mZegoAVKit.setAppOrientation(1);
        //将配置文件设置进去
        mZegoAVKit.setAVConfig(mZegoAvConfig);
        Random random = new SecureRandom();
        //在close的时候恢复成false
        hasInitZEGOSDK = true;
        /**
         * zego
         * 即构视频通话参数
         */
        channelId = String.valueOf(random.nextInt(60000));
        userId = String.valueOf(random.nextInt(60000));
        Integer tid = 0;
        try {
            // With no user bean, or a terminal id that does not parse, tid stays 0. Example: tid
            // 77 and random 1234 give "771234ecarTerminal".
            if(yiCheAnUserBean != null){
                tid = Integer.valueOf(yiCheAnUserBean.getTerminal().getTerminalId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        publishStreamId = String.valueOf(tid)+ String.valueOf(random.nextInt(60000)) +"ecarTerminal";
    }

    /**
     * 释放SDK各类资源
     */
    public void releaseSDK(){
        switch (sdkProvider) {
            case "即构":
                releaseZegoSdk();
                break;
            case "腾讯":

                break;
            case "网易":

                break;

            default:
                break;
        }
    }

    /**
     * 释放即构的SDK资源
     */
    private void releaseZegoSdk(){
        // After this, getZegoAVKit on this instance returns null and setZegoConfig on it would
        // fail. Clearing sInstance makes the next getInstance build a new kit, and resetting the
        // guard lets the next initSDK run the setup again.
        mZegoAVKit.unInit();
        mZegoAVKit = null;
        sInstance = null;
        hasInitZEGOSDK = false;
        releaseLocation();
    }

    /**
     * 释放定位
     */
    private void releaseLocation(){
        if(locationManager != null){
            // Updates are removed with the current static listener before both references are
            // dropped, so GPS callbacks stop.
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if(locationListener != null){
            locationListener = null;
        }
    }
    /**
     * 初始化网易的sdk参数
     *
     * @param applicationContext
     */
    private void initNetEaseSdk(Context applicationContext) {

    }

    private void initTencentSdk(Context applicationContext){

    }

    /**
     * 获取zego SDK
     *
     * @return
     */
    public ZegoAVKit getZegoAVKit() {
        // Returns null after releaseSDK has run on this instance.
        return mZegoAVKit;
    }

    /**
     * 设定zego SDK 配置
     */
    public void setZegoConfig(ZegoAvConfig mConfig) {
        // Applies the config to the live kit at once; this requires a kit that has not been
        // released.
        mZegoAvConfig = mConfig;
        mZegoAVKit.setAVConfig(mZegoAvConfig);
    }

    /**
     * 获取zego SDK 配置
     *
     */
    public ZegoAvConfig getZegoAvConfig() {
        return mZegoAvConfig;
    }

    //获取请求类型
    public static String getRequestType(String reqType){
        String requestType = "videoLifeRescue";
        switch (reqType){
            case "LifeRescue":
                // Returns at once, so "LifeRescue" never goes through the service item override
                // below.
                return "videoLifeRescue";
            case "Navi":
                requestType = "intercomNavi";
                break;
            case "RoadRescue":
                requestType = "intercomRoadRescue";
                break;
            case "FatigueAccompany":
                requestType = "intercomFatigueAccompany";
                break;
            case "AccidentGuide":
                requestType = "intercomAccidentGuide";
                break;
            case "PeccancyService":
                requestType = "intercomPeccancyService";
                break;
            case "CarTrouble":
                requestType = "intercomCarTrouble";
                break;

            default:break;
        }
        if(yiCheAnUserBean != null){

            ArrayList<YeMaServiceItem> proItemList = yiCheAnUserBean.getServiceItem().getProItemList();

            if(proItemList != null){
                for(YeMaServiceItem proItem : proItemList){
                    // This is a substring test, so an item code that is only part of reqType also
                    // matches.
                    if(reqType.contains(proItem.getItemCode())){
                        String videoType = getVideoType(Integer.valueOf(proItem.getServiceAbility()));
                        if (StringUtils.isEmpty(videoType)) {
                            // getVideoType yields "intercom" for ability 1 and "video" for any
                            // other value.
                            videoType = "intercom";
                        }
                        requestType = videoType + reqType;
                    }
                }
            }
        }


        return  requestType;
    }
    /**
     * Joins the terminal id with the current milliseconds. Example: terminal "77" at millis
     * 1234567 gives "771234567". With no bean or an id that does not parse, tid is 0, so the
     * result starts with "0".
     */
    public static String getOpId() {

        Integer tid = 0;
        try {
            tid = Integer.valueOf(yiCheAnUserBean.getTerminal().getTerminalId());
            LogUtil.i("VideoSettingsManager", "initSDK  registerInfoBean=============");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotEmpty(String.valueOf(tid)))
            opId = String.valueOf(tid) + String.valueOf(System.currentTimeMillis());
        else
            opId = String.valueOf(System.currentTimeMillis());
        return opId;
    }

    public static String getIdCode() {
        // Reloads the shared static bean from preferences on every call, so it picks up the bean
        // that the login handler saved. getRequestType, getOpId and getMobile then read this
        // refreshed value.
        yiCheAnUserBean = (RegisterMacBean) PreferenceUtil.getInstance().getObjectFromString("com.synedex.rescue.register.yema.bean");
        try {
            if(yiCheAnUserBean != null){
                // When no bean is stored, the previous idCode is returned; it starts as an empty
                // string.
                idCode = yiCheAnUserBean.getTerminal().getImei();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idCode;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getOsType() {
        return osType;
    }

    /**
     * Calling getInstance here builds a new singleton, with a new ZegoAVKit, if the old one was
     * released. Returns an empty string while no user bean is loaded.
     */
    public static String getMobile() {
        String mobile = "";

        VideoSettingsManager videoSettingsManager = VideoSettingsManager.getInstance();
        RegisterMacBean newRegisterBean = videoSettingsManager.getNewRegisterInfoBean();
        if (newRegisterBean != null){
            mobile = newRegisterBean.getTerminal().getMobile();
        }

        return  mobile ;
    }

    public static Integer getIsCallBack() {
        return isCallBack;
    }

    public static void setIsCallBack(Integer isCallBack) {
        VideoSettingsManager.isCallBack = isCallBack;
    }

    public static RegisterMacBean getNewRegisterInfoBean() {
        // The login handler only writes the bean to preferences, so this field changes only
        // through getIdCode or direct assignment.
        return yiCheAnUserBean;
    }

    public static RegisterMacBean yiCheAnUserBean;

    public String getSdkProvider() {
        return sdkProvider;
    }

    public void setSdkProvider(String sdkProvider) {
        // Must be set before initSDK and releaseSDK for them to take the matching branch.
        VideoSettingsManager.sdkProvider = sdkProvider;
    }

    public Context getContext() {
        return applicaitonContext;
    }

    public void setContext(Context applicaitonContext) {
        // startEcarTalkActivity calls this with its own argument, so the context used for
        // broadcasts and location can become an Activity rather than the application.
        this.applicaitonContext = applicaitonContext;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * activityContext must be set, but the LocationManager and the permission check use
     * applicaitonContext. Location permission is never requested here; without
     * ACCESS_FINE_LOCATION already granted, it only logs. Fixes go to the static lat and lng as
     * text, and both stay null until the first fix arrives.
     */
    public void formListenerGetLocation(){
        if (VideoSettingsManager.getInstance() != null){
            if(activityContext != null) {
                //获取地理位置管理器
                locationManager = (LocationManager) applicaitonContext.getSystemService(Context.LOCATION_SERVICE);

                //定位有变化时的监听
                locationListener = new LocationListener() {
                    //当状态发生变化时会执行此方法
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        LogUtil.e("GPS", "GPSStatusChanged status =" + status);
                    }

                    //当位置提供器激活时会执行此方法
                    @Override
                    public void onProviderEnabled(String provider) {
                        LogUtil.e("GPS", "GPSProviderEnabled");

                    }

                    //当位置提供器禁用时会执行此方法
                    @Override
                    public void onProviderDisabled(String provider) {
                        LogUtil.e("GPS", "GPSProviderDisabled");

                    }

                    //当定位发生变化时会执行此方法
                    @Override
                    public void onLocationChanged(Location location) {
                        LogUtil.e("GPS", "GPSChanged" + location.getLatitude() + location + location.getLongitude());

                        // String concatenation stores the plain double text, for example 31.25
                        // becomes "31.25".
                        lat = location.getLatitude() + "";
                        lng = location.getLongitude() + "";
                    }
                };

                // This requestLocationUpdates overload delivers callbacks on the calling thread's
                // Looper, asking for GPS fixes at most every 3000 ms with no minimum distance.
                if (ContextCompat.checkSelfPermission(applicaitonContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // 请求定位更新，并设置最小定位时间和距离
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener);
                } else {
                    LogUtil.e("VideoSettingsManager","no Location");
                }

            } else
                LogUtil.e("ecar", "Context为空");
        }
    }

    public static String getRegistrationId() {
        return registrationId;
    }

    public static void setRegistrationId(String registrationId) {
        VideoSettingsManager.registrationId = registrationId;
    }
    //开启websocket
    public void openWebSocket(){
        // Requires a prior initSDK; before that, sessionWebSocket has not been created.
        sessionWebSocket.connectSocket();
    }
    //关闭websocket
    public void closeWebSocket(){
        // Does nothing when initSDK has never created a session.
        if(sessionWebSocket != null )
            sessionWebSocket.closeSocket();
    }

    /**
     * 入口方法
     */
    public static void startEcarTalkActivity(Context context,String reqFrom, int sosType,String sosReqType) {
        // Opens RescueLiveActivity with the caller's origin, sosType and request type, with no
        // login step. It also replaces the singleton's context with the one passed in.
        LogUtil.i("EcarRescueUtils", "startEcarCallActivity sosType=" + sosType+" form ="+reqFrom+" sosReqType="+sosReqType);
        VideoSettingsManager.getInstance().setContext(context);

        Intent intent = new Intent();
        intent.setClass(context, RescueLiveActivity.class);
        intent.putExtra("ECARCALL_FORM",reqFrom);
        intent.putExtra("ECARCALL_SOS_TYPE", sosType);
        intent.putExtra("ECARCALL_SOS_REQTYPE",sosReqType);

        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TOP reuses an existing
        // RescueLiveActivity by clearing the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Stores the device under "DEVICE_List" as JSON and under "DEVICE_INFO" as an object, then
     * opens CheckActivity without any login request. The context must be an Activity because of
     * the cast for the permission request.
     */
    public void startEcarCall(Context context, String mode, String imei, String iccid, String deviceId, String mobile) {

        //判断当前网络是否可用，进行下一步操作
        if(EcarRescueUtils.isNetworkConnected(context)==false){
            Toast.makeText(context, "当前网络不可用，请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        activityContext=context;
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setMode(mode);
        deviceBean.setImei(imei);
        deviceBean.setIccid(iccid);
        deviceBean.setDeviceId(deviceId);
        deviceBean.setMobile(mobile);
        ArrayList<DeviceBean> list=new ArrayList<>();
        list.add(deviceBean);
        DeviceListBean deviceListBean = new DeviceListBean();
        deviceListBean.setDevice(list);
        String s = JSONObject.toJSONString(deviceListBean);

        PreferenceUtil.getInstance().setStringValue("DEVICE_List", s);

        // Parsing the fastjson text back yields a separate copy, whose first device is the one
        // persisted below.
        DeviceListBean deviceListBean2= JSONObject.parseObject(s, DeviceListBean.class);
        // requestPermissions is asynchronous, so the method continues without waiting for the
        // user's answer.
        permission((Activity) context);
        if (deviceListBean2 != null) {
            DeviceBean deviceBean2=deviceListBean2.getDevice().get(0);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // Replaces the process VM policy with one built by an empty builder, which has no
            // checks or penalties enabled.
            StrictMode.setVmPolicy(builder.build());
            if (deviceBean2 != null) {

                // httpListener.onSuccess reads this "DEVICE_INFO" entry back.
                PreferenceUtil.getInstance().setObjectToString("DEVICE_INFO", deviceBean2);


            }else {
                Toast.makeText(context, "没有获取到设备信息，请重新连接wifi", Toast.LENGTH_SHORT).show();
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, CheckActivity.class);

        context.startActivity(intent);
    }
    /**
     *
     * @param imei
     * @param mobile 手机号
     * @param carCode 车牌号
     * @param deviceType 设备类型
     * @param spCode 服务商代码
     * @param businessCode 业务代码
     * @param productId 产品ID
     * @param appkey 密钥
     * @param callBack 回调
     */
    public void startEcarCall(Context context, String imei, String mobile,String carCode, String deviceType, String spCode,String businessCode, String productId,String appkey, ValidityCallBack callBack) {
        // appKey is stored before the network check, so it is updated even when the method returns
        // early.
        this.appKey=appkey;
        //判断当前网络是否可用，进行下一步操作
        if(EcarRescueUtils.isNetworkConnected(context)==false){
            Toast.makeText(context, "当前网络不可用，请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        activityContext=context;
        validityCallBack=callBack;
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setImei(imei);
        deviceBean.setMobile(mobile);
        deviceBean.setCarCode(carCode);
        deviceBean.setDeviceType(deviceType);
        deviceBean.setSpCode(spCode);
        deviceBean.setBusinessCode(businessCode);
        deviceBean.setProductId(productId);
        ArrayList<DeviceBean> list=new ArrayList<>();
        list.add(deviceBean);
        DeviceListBean deviceListBean = new DeviceListBean();
        deviceListBean.setDevice(list);
        String s = JSONObject.toJSONString(deviceListBean);

        PreferenceUtil.getInstance().setStringValue("DEVICE_List", s);

        DeviceListBean deviceListBean2= JSONObject.parseObject(s, DeviceListBean.class);
        permission((Activity) context);
        if (deviceListBean2 != null) {
            DeviceBean deviceBean2=deviceListBean2.getDevice().get(0);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (deviceBean2 != null) {

                PreferenceUtil.getInstance().setObjectToString("DEVICE_INFO", deviceBean2);


            }else {
                Toast.makeText(context, "没有获取到设备信息，请重新连接wifi", Toast.LENGTH_SHORT).show();
            }
        }
        HttpUtils.userDirectLogin( context, imei,mobile, carCode, deviceType,spCode,businessCode,productId,httpListener);
    }
    /*
    * 获取套餐信息
    * */
    public  void getPackageInfo(Context context, String imei,boolean sign,ValidityCallBack callBack){
        //判断当前网络是否可用，进行下一步操作
        if(EcarRescueUtils.isNetworkConnected(context)==false){
            Toast.makeText(context, "当前网络不可用，请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        sosType=22;
        validityCallBack=callBack;
        activityContext=context;
        this.iccid=imei;
        // Inverted on purpose of the flag's meaning: sign true gives noSign false for the later
        // request.
        this.noSign=!sign;
        HttpUtils.userLogin(imei, imei, httpListener);
    }
    /*
    * 按钮---违章查询
    * */
    public  void getWeiZhang(Context context, String imei,String carCode,String vin, String engineNum,String deviceType,ValidityCallBack callBack){
        //判断当前网络是否可用，进行下一步操作
        if(EcarRescueUtils.isNetworkConnected(context)==false){
            Toast.makeText(context, "当前网络不可用，请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        sosType=23;
        validityCallBack=callBack;
        activityContext=context;
        this.carCode=carCode;
        this.vin=vin;
        this.imei=imei;
        this.deviceType=deviceType;
        this.engineNum=engineNum;
        HttpUtils.userLogin(imei, this.imei, httpListener);
    }
    /*
    * 添加车辆信息
    * */
    public void addCar(Context context, String imei, String vin, String carCode, String engineNum, String deviceType, ValidityCallBack callBack){
        //判断当前网络是否可用，进行下一步操作
        if(EcarRescueUtils.isNetworkConnected(context)==false){
            Toast.makeText(context, "当前网络不可用，请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        sosType=23;
        validityCallBack=callBack;
        activityContext=context;

        HttpUtils.addCar(imei, vin, carCode, engineNum, deviceType, httpListener);
    }
    /*
    * 按钮--获取车况诊断信息
    * */
    public void getResuceInfo(Context context, int systemFailure, int systemEnvironment, String deviceImei,boolean sign,ValidityCallBack callBack){
        //判断当前网络是否可用，进行下一步操作
        if(EcarRescueUtils.isNetworkConnected(context)==false){
            Toast.makeText(context, "当前网络不可用，请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        sosType=21;
        validityCallBack=callBack;
        activityContext=context;
        this.deviceImei=deviceImei;
        this.terminalType=systemFailure;
        this.answerState=systemEnvironment;
        this.noSign=!sign;
        HttpUtils.userLogin(deviceImei, deviceImei, httpListener);
    }
    /**
     * 按钮--启动救援app，直接通话
     * @param context
     * @param mode
     * @param imei
     * @param iccid
     * @param deviceId
     * @param mobile
     */
    public void startEcarResuce(Context context, String mode, String imei, String iccid, String deviceId, String mobile,ValidityCallBack validityCallBack1) {
        //判断当前网络是否可用，进行下一步操作
        if(EcarRescueUtils.isNetworkConnected(context)==false){
            Toast.makeText(context, "当前网络不可用，请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        validityCallBack=validityCallBack1;
        // a direct video call, the sosType of CheckActivity's redial
        sosType=2;
        activityContext=context;
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setMode(mode);
        deviceBean.setImei(imei);
        deviceBean.setIccid(iccid);
        deviceBean.setDeviceId(deviceId);
        deviceBean.setMobile(mobile);
        ArrayList<DeviceBean> list=new ArrayList<>();
        list.add(deviceBean);
        DeviceListBean deviceListBean = new DeviceListBean();
        deviceListBean.setDevice(list);
        String s = JSONObject.toJSONString(deviceListBean);

        PreferenceUtil.getInstance().setStringValue("DEVICE_List", s);

        DeviceListBean deviceListBean2= JSONObject.parseObject(s, DeviceListBean.class);
        permission((Activity) context);
        if (deviceListBean2 != null) {
            DeviceBean deviceBean2=deviceListBean2.getDevice().get(0);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (deviceBean2 != null) {

                PreferenceUtil.getInstance().setObjectToString("DEVICE_INFO", deviceBean2);


            }else {
                Toast.makeText(context, "没有获取到设备信息，请重新连接wifi", Toast.LENGTH_SHORT).show();
            }
        }
        HttpUtils.userLogin(imei, iccid, httpListener);
    }
    /**
     * 按设备IMEI登录后直接启动对应的服务
     */
    public void startEcarResuce(Context context, String deviceImei, int sosType, ValidityCallBack callBack) {
        //判断当前网络是否可用，进行下一步操作
        if(EcarRescueUtils.isNetworkConnected(context)==false){
            Toast.makeText(context, "当前网络不可用，请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        validityCallBack=callBack;
        this.sosType=sosType;
        activityContext=context;
        this.deviceImei=deviceImei;
        HttpUtils.userLogin(deviceImei, deviceImei, httpListener);
    }
    /*
     * 通过网络URL获取Bitmap图
     */
    public static Bitmap getBitmap(String path) throws IOException {

        URL url = new URL(path);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");

        try {
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream inputStream = conn.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                }
            }
            return null;
        } finally {
            // Runs on every path, including returns and exceptions, so the connection is always
            // released.
            conn.disconnect();
        }
    }
    /**
     * Shared by every request this class sends, so results are matched to requests only by type
     * code. Each failure code in onFailer is one above a success code here, for example login uses
     * 3021 and 3022. The results go to whatever validityCallBack was set most recently.
     */
    public HttpListener httpListener = new HttpListener() {

        @Override
        public void onSuccess(String type, String data) {
            DeviceBean deviceBean2 = (DeviceBean) PreferenceUtil.getInstance().getObjectFromString("DEVICE_INFO");
            String imei="";
            if(deviceBean2!=null)
                imei=deviceBean2.getImei();
            if (type == "3051") {
                UpdataDialog.newInstance().dismiss();
                JSONObject map = JSON.parseObject(data);
                if (map != null) {
                    if (map.getString("success").equals("true")) {
                        // Passes the raw response JSON as the second argument; the other generic
                        // success codes below do the same.
                        validityCallBack.response("",data);

                    }
                }
                //注册
            } else if (type == "3041") {
                LogUtil.e("LoginActivity",data);
                JSONObject map = JSON.parseObject(data);

                if (map != null) {


                    if (map.getString("success").equals("true")) {
                        validityCallBack.response("","注册成功");

                    } else {
                        String error = map.getString("error");
                        String errorCode = map.getString("errorCode");
                        // A failed registration reports only the errorCode, with an empty message.
                        validityCallBack.error(errorCode,"");
                    }
                }
                //用户登录
            } else if (type == "3021") {
                //用户登录
                UpdataDialog.newInstance().dismiss();
                // A login is processed only when success is "true" and the raw text contains
                // "serviceItem". Otherwise no callback is called unless success is "false".
                JSONObject map = JSON.parseObject(data);
                if (map != null) {
                    if (map.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        String d = map.getString("data");
                        if (data.contains("serviceItem")) {
                            RegisterMacBean  bean = gson.fromJson(d, RegisterMacBean.class);
                            if (bean !=null) {
                                // Saved under the key that getIdCode and startVideo read, so the
                                // follow-up requests use this login's terminal cid.
                                PreferenceUtil.getInstance().setObjectToString("com.synedex.rescue.register.yema.bean", bean);
                                String serviceValidity = bean.getServiceValidity();
                                // When membership has lapsed, the callback gets the validity
                                // string as its first argument instead of starting anything.
                                boolean flag = TimeUtil.isMembershipAvailable(serviceValidity);
                                if (flag){
                                    List<YeMaServiceItem> proItems = bean.getServiceItem().getProItemList();
                                    // Only the first pro item decides. An empty list, or a first
                                    // item that is not marked used, ends with error "1005".
                                    YeMaServiceItem serviceItem = proItems.isEmpty() ? null : proItems.get(0);
                                    if (serviceItem == null || !serviceItem.isUsed()) {
                                        validityCallBack.error("1005","不能使用此功能");
                                    }else {
                                        startVideo(sosType);
                                    }
                                }else {
                                    validityCallBack.response(serviceValidity,"");
                                }

                            }

                        }

                    } else if (map.getString("success").equals("false")) {
                        String error = map.getString("error");
                        String errorCode = map.getString("errorCode");
                        validityCallBack.error(errorCode,error);

                        UpdataDialog.newInstance().dismiss();
                    }
                }
            } else if (type == "3053") {
                UpdataDialog.newInstance().dismiss();
                JSONObject map = JSON.parseObject(data);
                if (map != null) {
                    if (map.getString("success").equals("true")) {
                        validityCallBack.response("",data);

                    }
                }

            } else if (type == "3055") {
                UpdataDialog.newInstance().dismiss();
                JSONObject map = JSON.parseObject(data);
                if (map != null) {
                    if (map.getString("success").equals("true")) {

                        //刷新界面
                        validityCallBack.response("",data);

                    }
                }

            } else if (type == "3037") {
                UpdataDialog.newInstance().dismiss();
                JSONObject map = JSON.parseObject(data);
                if (map != null) {
                    if (map.getString("success").equals("true")) {
                        validityCallBack.response("",data);

                    }
                }

            }
        }

        @Override
        public void onFailer(String type, String errorCode, String errorMessage) {
            // The dialog is dismissed for every failure type, but only the six codes below reach
            // the callback.
            UpdataDialog.newInstance().dismiss();
            switch (type) {
                case "3052":
                    validityCallBack.error(errorCode,errorMessage);
                break;
                case "3042":
                    validityCallBack.error(errorCode,errorMessage);
                break;
                case "3054":
                    validityCallBack.error(errorCode,errorMessage);
                    break;
                case "3038":
                    validityCallBack.error(errorCode,errorMessage);
                    break;
                case "3022":
                    validityCallBack.error(errorCode,errorMessage);
                    break;
                case "3056":
                    validityCallBack.error(errorCode,errorMessage);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Permission results come back to the Activity's onRequestPermissionsResult with this code.
     */
    private final int PERMISSION_REQUESTCODE = 1002;
    /**
     * Only GET_ACCOUNTS is checked, and a request is made only when it is not already granted.
     */
    private void permission(Activity activity) {
        List<String> list = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.GET_ACCOUNTS);
        }


        if (!list.isEmpty()) {
            ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), PERMISSION_REQUESTCODE);
        }
    }
    /*
    * 启动视频
    * */
    private  void startVideo(int sosType){
        if(sosType==14){
            Intent mIntent=new Intent();
            mIntent.putExtra("imei",deviceImei);
            mIntent.setClass(activityContext, PeccanyInquiryActivity.class);
            activityContext.startActivity(mIntent);
            return;
        }else if(sosType == 21){
            RegisterMacBean bean = (RegisterMacBean) PreferenceUtil.getInstance().getObjectFromString("com.synedex.rescue.register.yema.bean");

            String cid = "";
            try {
                if(bean == null){
                    LogUtil.e("VideoSettingsManager","NewRegisterInfoBean为空");
                    return;
                }
                // Concatenation turns the cid into text, for example 5 becomes "5".
                cid = "" + bean.getTerminal().getCid();
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpUtils.getRescueInfo(terminalType,answerState,cid,noSign,httpListener);
            return;
        }else if (sosType == 23) {

            RegisterMacBean bean = (RegisterMacBean) PreferenceUtil.getInstance().getObjectFromString("com.synedex.rescue.register.yema.bean");

            try {
                if(bean == null){
                    LogUtil.e("VideoSettingsManager","NewRegisterInfoBean为空");
                    return;
                }
                String cid = "" + bean.getTerminal().getCid();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // vin, carCode, engineNum and deviceType come from the last getWeiZhang call, even
            // when the flow began in addCar.
            HttpUtils.getWeiZhang(imei,  carCode, vin, engineNum,  deviceType, httpListener);
            return;
        }else if(sosType == 22){
            RegisterMacBean bean = (RegisterMacBean) PreferenceUtil.getInstance().getObjectFromString("com.synedex.rescue.register.yema.bean");
            String cid = "";
            try {
                if(bean == null){
                    LogUtil.e("VideoSettingsManager","NewRegisterInfoBean为空");
                    return;
                }
                cid = "" + bean.getTerminal().getCid();
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpUtils.getPackageInfo(cid,iccid,noSign,httpListener);

            return;
        }

        // Falls through here for every other sosType, such as 2 from startEcarResuce.
        Intent intent = new Intent();

        // The intent is built with the application context but started from activityContext.
        // Because no NEW_TASK flag is set, activityContext has to be an Activity.
        intent.setClass(applicaitonContext, RescueLiveActivity.class);

        intent.putExtra("ECARCALL_SOS_TYPE", sosType);
        intent.putExtra("ECARCALL_SOS_REQTYPE", "0");
        // Unlike startEcarTalkActivity, the request type is fixed at "0" and the direct flag is
        // set, with no origin extra.
        intent.putExtra("ECARCALL_SOS_DIRECT", true);

        activityContext.startActivity(intent);


    }

    public static String getVersion() {
        return version;
    }

    //1 为语音对讲，其余为视频
    public static String getVideoType(int serviceAbility) {
        // Used by getRequestType as the prefix. For example, ability 2 gives "video", which
        // becomes "videoNavi" for "Navi".
        return serviceAbility == 1 ? "intercom" : "video";
    }
}
