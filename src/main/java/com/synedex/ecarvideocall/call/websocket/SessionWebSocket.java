/*
 * Maintains a Socket.IO connection for video calls and rescue sessions. connectSocket takes the
 * socket from WebSocketConfig, registers listeners for connection state and for the joinLive,
 * joinVideo and trigger server events, then connects. The emit methods fill JSON payloads mostly
 * from VideoSettingsManager static state plus the server-assigned ioSessionId, and send them with
 * acknowledgement callbacks; emitJoinClient and emitStreamId resend themselves from timer tasks
 * while no reply is recorded. Incoming events become Handler messages for the owner or app
 * broadcasts, and several write back into VideoSettingsManager. Run connectSocket before the
 * emitters, since each skips sending while mSocket is null; closeSocket undoes the registration
 * and cancels the shared timer.
 */
package com.synedex.ecarvideocall.call.websocket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.synedex.ecarvideocall.call.Bean.RegisterMacBean;
import com.synedex.ecarvideocall.call.constants.Constants;
import com.synedex.ecarvideocall.call.log.ErrorReport;
import com.synedex.ecarvideocall.call.log.LogUtil;
import com.synedex.ecarvideocall.call.utils.PreferenceUtil;
import com.synedex.ecarvideocall.call.utils.VideoSettingsManager;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：websocket
 */
public class SessionWebSocket {
    public static final String TAG = SessionWebSocket.class.getSimpleName();

    private Context context;
    /**
     * Owner's Handler. joinLiveListener posts message what 1 carrying a "roomKey" bundle, and
     * checkClient's acknowledgement posts empty messages with numeric what codes.
     */
    private Handler sessionHandler;
    /**
     * Broadcast action that the trigger listener uses instead of the normal play action when
     * twoOrThree is 1016, a value checkClient stores when the server reports scene "1".
     */
    public static final String VIDEO_THIRD_EVENT = "com.synedex.video.third";

    /**
     * Set by connectSocket or reConnectSocket and nulled only by closeSocket; every emit method
     * checks it and skips the send while it is null.
     */
    private Socket mSocket;  // Socket实例
    /**
     * Static, and written only by the joinClient acknowledgement from data.IOSessionId.
     * emitHeartBeat and removeClient send nothing while it is empty, the other emitters send it as
     * it is, and the trigger listener matches generic HangOnEvent payloads against it.
     */
    public static String ioSessionId = "";  //joinclient之后后台返回的
    /**
     * Shared timer for the joinClient retry. It is created lazily by connectSocket and cancelled
     * and nulled by closeSocket; while it is null emitJoinClient schedules no retry.
     */
    private Timer timer;
    /**
     * Overwritten with the raw text of every non-empty trigger payload before it is classified,
     * including payloads that no branch acts on.
     */
    public static String lastServerOrder = ""; //服务器下发给车机的最后一条指令

    /**
     * Only stores the collaborators; nothing connects until connectSocket is called.
     */
    public SessionWebSocket(Context context, Handler mHandler) {
        this.context = context;
        this.sessionHandler = mHandler;
    }

    /**
     * 连接Socket
     */
    public void connectSocket() {
        // Listeners are added again on every call. Pair each call with closeSocket, which removes
        // these same listener instances with off.
        mSocket = WebSocketConfig.getSocket();
        if (mSocket == null) {
            LogUtil.e(TAG, "---WebSocket初始化失败！---");
            return;
        }

        // The timer is created once and then reused across later connects, so a joinClient retry
        // that is already pending survives a second connectSocket.
        if(timer == null){
            timer = new Timer();
        }

        // 添加Socket事件监听

        // 连接成功
        mSocket.on(Socket.EVENT_CONNECT, connectListener);

        //在连接断开时，Socket会自动尝试重新连接
        mSocket.on(Socket.EVENT_DISCONNECT, disconnectListener);

        //错误信息
        mSocket.on(Socket.EVENT_ERROR, errorListener);

        //连接失败，包括传输错误或拒绝连接
        mSocket.on(Socket.EVENT_CONNECT_ERROR, connectErrorListener);

        //连接超时，在任何尝试连接超时时，将激活
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutListener);

        //重新连接，重新连接服务器
        mSocket.on(Socket.EVENT_RECONNECT, reconnectListener);

        //重新尝试连接服务器，在试图重新连接服务器时被激活
        mSocket.on(Socket.EVENT_RECONNECT_ATTEMPT, attemptListener);

        // 视频消息返回监听
        mSocket.on("joinLive", joinLiveListener);
        // 视频本地流监听
        mSocket.on("joinVideo", joinVideoListener);
        // 公用type监听
        mSocket.on("trigger", triggerListener);//公用

        // 开启连接
        if (!mSocket.connected()) {
            // Skipped when the socket is already connected, so a repeat call only registers the
            // listeners.
            mSocket.connect();
        }
    }

    /**
     * 重连 socket
     * 如果当前 socket 已断开则去尝试重连
     */
    public void reConnectSocket() {
        // 获取单例的socket
        if(mSocket == null){
            // Unlike connectSocket, this registers no listeners and creates no timer; it only
            // fetches the socket if none is held and connects it if it is down.
            mSocket = WebSocketConfig.getSocket();
        }
        // 判断当前 socket 是否连接
        if (mSocket != null && !mSocket.connected()){
            mSocket.connect();
        }
    }
    /**
     * 挂断
     */
    public void emitHangOn(final String event) {
        // Sends the hangup as a "trigger" event. The caller's string goes into the event field,
        // next to the current ioSessionId and the client identity fields shared by most payloads
        // here.
        LogUtil.i(TAG, "HangOn===========  ioSessionId=" + ioSessionId);

        JSONObject obj = new JSONObject();
        try {
            obj.put("event", event);
            obj.put("iphone", "");
            obj.put("IOSessionId", ioSessionId);
            obj.put("opId", VideoSettingsManager.getOpId());
            obj.put("idCode", VideoSettingsManager.getIdCode());
            obj.put("version", VideoSettingsManager.getVersion());
            obj.put("appName", VideoSettingsManager.getAppName());
            obj.put("osType", VideoSettingsManager.getOsType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSocket == null) {
            return;
        }
        mSocket.emit("trigger", obj, new Ack() {
            @Override
            public void call(Object... args) {
                Object res = args[0];
                // The acknowledgement only logs; the reply content is not inspected.
                LogUtil.e(TAG, "发送挂断命令的结果");
            }
        });
    }

    //向后台发送视频请求
    private int requestNumber = 1;
    /**
     * Retry state shared by emitJoinClient and emitStreamId. Each call overwrites both fields, and
     * a pending retry task reads them when it fires to decide whether to resend.
     */
    private boolean receivedResponse = false;

    public void emitJoinClient(final String skill, String str, int number, boolean isReceiveResponse, int sosType) {
        // Worked case: with number 1 and VideoSettingsManager.isDial true, a task is scheduled 5 s
        // later. If no acknowledgement has set receivedResponse by then, requestNumber becomes 2
        // and the method calls itself with 2, which schedules nothing and resets requestNumber to
        // 0. One initial call therefore produces at most two joinClient emits.
        this.requestNumber = number;
        this.receivedResponse = isReceiveResponse;
        LogUtil.e(TAG, "JoinClient==========向后台发送视频请求");
        ErrorReport.getInstance().videoLog("JoinClient==========");
        JSONObject obj = new JSONObject();
        try {
            String mobile = VideoSettingsManager.getMobile();
            // callNo is generated from the current time in milliseconds only while rescueSessionId
            // is empty, so a retry carries the same callNo as the first attempt.
            if (StringUtils.isEmpty(VideoSettingsManager.rescueSessionId)) {
                VideoSettingsManager.rescueSessionId = String.valueOf(System.currentTimeMillis());
                LogUtil.e(TAG, "emitJoinClient  生成  VideoSettingsManager.rescueSessionId" + VideoSettingsManager.rescueSessionId);
            }
            obj.put("callNo", VideoSettingsManager.rescueSessionId);
            obj.put("opId", VideoSettingsManager.getOpId());
            obj.put("idCode", VideoSettingsManager.getIdCode());
            obj.put("version", VideoSettingsManager.getVersion());
            obj.put("appName", VideoSettingsManager.getAppName());
            obj.put("osType", VideoSettingsManager.getOsType());

            obj.put("skill", skill);
            obj.put("userId", mobile);//手机号码
            // The mobile number goes out three times: as userId, as iphone, and with an "Android-"
            // prefix as userName.
            obj.put("userName", "Android-" + mobile);
            obj.put("roomId", VideoSettingsManager.channelId);
            obj.put("streamId", VideoSettingsManager.publishStreamId);
            obj.put("iphone", mobile);
            obj.put("sosType", sosType);
            obj.put("isCallBack", VideoSettingsManager.getIsCallBack());
            // The seat login name, which the trigger listener records from a ReplyEvent, is
            // attached only when the call is marked NOT_CALL_BACK.
            if (VideoSettingsManager.getIsCallBack() == Constants.NOT_CALL_BACK) {
                obj.put("loginName", VideoSettingsManager.seatName);
            }

            LogUtil.e(TAG, "JoinClient==========向后台发送视频请求 callNO=" + VideoSettingsManager.rescueSessionId);
        } catch (Exception e) {
            LogUtil.e(TAG, "JoinClient==========异常");
            e.printStackTrace();
        }

        // Reset regardless of the isReceiveResponse argument, so every send starts out as
        // unacknowledged.
        receivedResponse = false;
        // A retry is armed only on the first attempt and only while the user is still dialing;
        // every other path zeroes the counter.
        if (requestNumber < 2 && VideoSettingsManager.isDial) {
            if (timer != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Checked again when the task runs, because during the 5 s wait the
                        // acknowledgement or another emit call may have changed these shared
                        // fields.
                        if (requestNumber < 2 && !receivedResponse) {
                            requestNumber++;
                            emitJoinClient(skill, "", requestNumber, false, sosType);
                        }
                    }
                }, 5000L);
            }
        } else {
            requestNumber = 0;
        }

        if (mSocket == null) {
            LogUtil.e(TAG, " ");
            return;
        }

        // The acknowledgement marks the request answered and zeroes the counter first, so a retry
        // that is still pending finds nothing to do.
        mSocket.emit("joinClient", obj, new Ack() {
            @Override
            public void call(Object... args) {
                receivedResponse = true;
                requestNumber = 0;
                Object res = args[0];
                LogUtil.e(TAG, "joinClient 返回===视频请求收到后台返回");
                if (res != null) {
                    try {
                        // Expected reply shape: an object whose "data" entry holds IOSessionId and
                        // freeSeatNum. data is read with getString and parsed again as its own
                        // object; a missing key throws and is caught below, which leaves
                        // ioSessionId unchanged.
                        JSONObject entity = new JSONObject(res.toString());
                        LogUtil.e(TAG, "joinClient 返回===视频请求收到后台返回" + entity.toString());
                        String mData = entity.getString("data");
                        if (StringUtils.isNotEmpty(mData)) {
                            JSONObject subObject = new JSONObject(mData);
                            // Overwritten on every acknowledgement, including the one answering a
                            // retry.
                            ioSessionId = subObject.getString("IOSessionId");
                            String freeSeatNum = subObject.getString("freeSeatNum");
                            LogUtil.e(TAG, "joinClient 返回===  " + ioSessionId + "  freeSeatNum=" + freeSeatNum);

                            // If dialing was abandoned before the reply came, the session just
                            // created is removed at once; ioSessionId is already set at this
                            // point, so removeClient does send.
                            if (!VideoSettingsManager.isDial) { //拒接
                                removeClient();
                            }

                            // No free seat: noWaitor is flagged and the same cancel-upload
                            // broadcast is sent that the trigger listener sends for RescueDistort.
                            if (StringUtils.isNotEmpty(freeSeatNum) && freeSeatNum.equals("0")) {  //没坐席的判断
                                VideoSettingsManager.noWaitor = true;
                                Intent intent = new Intent();
                                intent.setAction("com.ecat.video.cancle.upload");
                                intent.putExtra("name", "ecarVideoHANGON");
                                VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "服务器返回数据为null");
                }
            }
        });
    }

    /**
     * 心跳包
     *
     * @param event
     */
    public void emitHeartBeat(final String event) {
        LogUtil.e(TAG, "heartBeat========== ioSessionId=" + ioSessionId + " status=" + event + " idCode=" + VideoSettingsManager.getIdCode());
        ErrorReport.getInstance().videoLog("heartBeat==========");
        JSONObject obj = new JSONObject();
        // No heartbeat is sent before joinClient has produced a session id.
        if (StringUtils.isEmpty(ioSessionId)) {
            LogUtil.e(TAG, "heartBeat========== ioSessionId为空 不发送心跳");
            return;
        }
        try {
            String mobile = VideoSettingsManager.getMobile();
            obj.put("IOSessionId", ioSessionId);
            // The status field carries the caller's event string.
            obj.put("status", event);
            obj.put("iphone", mobile);
            obj.put("idCode", VideoSettingsManager.getIdCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSocket == null) {
            return;
        }

        mSocket.emit("heartbeat", obj, new Ack() {
            @Override
            public void call(Object... args) {
                try {
                    Object res = args[0];
                    Log.e(TAG, "heartbeat 返回===");
                    if (res != null) {
                        LogUtil.e(TAG, "heartbeat 返回===" + res.toString());
                    } else {
                        LogUtil.e(TAG, "服务器返回数据为null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 音视频参数指令推送及返回监听
     *
     * @param event
     */
    public void emitStreamId(final String event, String str, int number, boolean isReceiveResponse) {
        // Uses the same requestNumber and receivedResponse fields as emitJoinClient, so
        // interleaved calls of the two methods overwrite each other's retry state.
        this.requestNumber = number;
        this.receivedResponse = isReceiveResponse;
        LogUtil.i(TAG, "receiveStreamID==========");
        JSONObject obj = new JSONObject();
        try {
            obj.put("iphone", "");
            // A true checkClient flag selects three_channelId, which the trigger listener fills
            // from a ReplyEvent's roomId in the 1016 case; otherwise the normal channelId is sent.
            if (VideoSettingsManager.checkClient) {
                obj.put("roomId", VideoSettingsManager.three_channelId);
            } else {
                obj.put("roomId", VideoSettingsManager.channelId);
            }
            obj.put("streamId", VideoSettingsManager.publishStreamId);
            obj.put("IOSessionId", ioSessionId);
            obj.put("opId", VideoSettingsManager.getOpId());
            obj.put("idCode", VideoSettingsManager.getIdCode());
            obj.put("version", VideoSettingsManager.getVersion());
            obj.put("appName", VideoSettingsManager.getAppName());
            obj.put("osType", VideoSettingsManager.getOsType());
            obj.put("callNo", VideoSettingsManager.rescueSessionId);

            // Worked case: with number 1 a one-shot timer fires after 3 s. If requestNumber is
            // still below 2 and receivedResponse is false, it resends with 2; that call schedules
            // nothing and resets requestNumber to 0.
            if (requestNumber < 2) {
                // A new local Timer for each call, separate from the shared field, so closeSocket
                // does not cancel it.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling from inside its own task makes this run the timer's last, so
                        // its background thread ends after this attempt.
                        timer.cancel();
                        if (requestNumber < 2 && !receivedResponse) {
                            requestNumber++;
                            emitStreamId(event, "", requestNumber, false);
                        }
                    }
                }, 3000L);
            } else {
                requestNumber = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mSocket == null){
            LogUtil.e(TAG, "receiveStreamID mSocket为空 不发送");
            return;
        }

        mSocket.emit("receiveStreamID", obj, new Ack() {
            @Override
            public void call(Object... args) {
                Object res = args[0];
                LogUtil.e(TAG, "救援预警推送streamId 返回===");
                if (res == null) {
                    LogUtil.e(TAG, "服务器返回数据为null");
                }
            }
        });
    }

    /**
     * 挂断——取消求援
     */
    public void cancelCheck() {
        // Cancels the rescue by sending a "trigger" event named RescueCancelEvent for the current
        // ioSessionId.
        LogUtil.i(TAG, "cancelCheck==========" + ioSessionId);
        JSONObject obj = new JSONObject();
        try {
            obj.put("iphone", VideoSettingsManager.getMobile());
            obj.put("idCode", VideoSettingsManager.getIdCode());
            obj.put("event", "RescueCancelEvent");
            obj.put("IOSessionId", ioSessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mSocket == null){
            LogUtil.e(TAG, "cancelChecksoecket为空 ，不执行");
            return;
        }
        mSocket.emit("trigger", obj, new Ack() {
            @Override
            public void call(Object... args) {
                LogUtil.e(TAG, "cancelCheck 返回===");
            }
        });
    }

    /**
     * 取消回呼（通过trigger发送）
     */
    public void cancelCallBackTrigger(String seatName) {
        // Builds the same callbackCancel payload as cancelCallBack but sends it on the "trigger"
        // event. The payload carries no ioSessionId, although the log line prints it.
        LogUtil.i(TAG, "cancelCallBack==========" + ioSessionId);
        JSONObject obj = new JSONObject();
        try {
            obj.put("opId", VideoSettingsManager.getOpId());
            obj.put("idCode", VideoSettingsManager.getIdCode());
            obj.put("cmdType", "callbackCancel");
            obj.put("loginName", seatName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mSocket == null){
            LogUtil.e(TAG, "cancelChecksoecket为空 ，不执行");
            return;
        }
        mSocket.emit("trigger", obj, new Ack() {
            @Override
            public void call(Object... args) {
                LogUtil.e(TAG, "cancelCheck 返回===");
            }
        });
    }


    /**
     * 取消回呼（通过command发送）
     */
    public void cancelCallBack(String seatName) {
        // Same payload as cancelCallBackTrigger, sent on the "command" event instead.
        LogUtil.i(TAG, "cancelCallBack==========" + ioSessionId);
        JSONObject obj = new JSONObject();
        try {
            obj.put("opId", VideoSettingsManager.getOpId());
            obj.put("idCode", VideoSettingsManager.getIdCode());
            obj.put("cmdType", "callbackCancel");
            obj.put("loginName", seatName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mSocket == null){
            LogUtil.e(TAG, "cancelChecksoecket为空 ，不执行");
            return;
        }
        mSocket.emit("command", obj, new Ack() {
            @Override
            public void call(Object... args) {
                LogUtil.e(TAG, "cancelCheck 返回===");
            }
        });
    }

    /**
     * 发送  视频状态指令
     */
    public void sendVideoStatus(String loginName,String tipsCode) {
        // Sends a "command" of cmdType statusPrompt that carries the caller's tipsCode and seat
        // login name, plus the current session and callNo.
        LogUtil.e(TAG, "sendVideoStatus==========" + ioSessionId+ "tipsCode = "+tipsCode);
        JSONObject obj = new JSONObject();
        try {
            obj.put("IOSessionId", ioSessionId);
            obj.put("idCode", VideoSettingsManager.getIdCode());
            obj.put("callNo", VideoSettingsManager.rescueSessionId);
            obj.put("loginName", loginName);
            obj.put("cmdType","statusPrompt");
            obj.put("tipsCode",tipsCode);
            obj.put("opId", VideoSettingsManager.getOpId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSocket == null) {
            LogUtil.e(TAG, "sendVideoStatus为空 ，不执行");
            return;
        }

        mSocket.emit("command", obj, new Ack() {
            @Override
            public void call(Object... args) {
                LogUtil.e(TAG, "sendVideoStatus 返回===");
            }
        });
    }

    /**
     * 告诉服务器关闭socket
     */
    public void removeClient() {
        LogUtil.e(TAG, "removeClient==========ioSessionId=" + ioSessionId);
        JSONObject obj = new JSONObject();
        String mobile = VideoSettingsManager.getMobile();
        try {
            obj.put("iphone", "");
            obj.put("IOSessionId", ioSessionId);
            obj.put("opId", VideoSettingsManager.getOpId());
            obj.put("idCode", VideoSettingsManager.getIdCode());
            obj.put("version", VideoSettingsManager.getVersion());
            obj.put("appName", VideoSettingsManager.getAppName());
            obj.put("osType", VideoSettingsManager.getOsType());
            // This check sits inside the try after the payload is built. Returning here skips the
            // emit, so removeClient sends nothing until joinClient has produced a session id.
            if (StringUtils.isEmpty(ioSessionId)) {
                LogUtil.e(TAG, "ioSessionId为空，不发送removeClient");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSocket == null) {
            return;
        }
        mSocket.emit("removeClient", obj, new Ack() {
            @Override
            public void call(Object... args) {
                LogUtil.e(TAG, "removeClient 返回===");
            }
        });
    }

    public void checkClient()  {
        JSONObject obj = new JSONObject();
        LogUtil.e(TAG, "checkClient==========");
        // Identity comes from the registration bean stored in preferences, not from
        // VideoSettingsManager. Both idCode and mobileCode carry the terminal IMEI, and all of
        // these fall back to empty strings when the bean or its terminal cannot be read.
        String opId = VideoSettingsManager.getOpId();
        String mMobile,mIMEI;
        try {
            RegisterMacBean bean = (RegisterMacBean) PreferenceUtil.getInstance().getObjectFromString("com.synedex.rescue.register.yema.bean");
            mMobile = "";
            mIMEI = "";
            if (bean != null) {
                // Nested so that a missing terminal leaves empty strings in place and the request
                // is still sent.
                try {
                    mMobile = bean.getTerminal().getMobile();
                    mIMEI = bean.getTerminal().getImei();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            obj.put("idCode", mIMEI);
            obj.put("mobile", mMobile);
            obj.put("mobileCode", mIMEI);
            obj.put("opId", opId);
            LogUtil.e("devtag","obj == "+obj);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (mSocket == null) {
            return;
        }
        mSocket.emit("checkClient", obj, new Ack() {
            @Override
            public void call(Object... args) {
                Object res = args[0];
                try {
                    // The reply is expected to already be a JSONObject; wrap returns such an
                    // object unchanged. Any other type fails the cast and lands in the catch
                    // below, and then websockeIsReconnect is not reset.
                    String scene = ((JSONObject) JSONObject.wrap(res)).getString("scene");
                    if (scene != null && !"".equals(scene)) {
                        // After a reconnect only scene "-1" is acted on, by posting message 1018;
                        // the flag is then cleared below, so the next checkClient takes the normal
                        // branches.
                        if (VideoSettingsManager.getInstance().websockeIsReconnect) {
                            if ("-1".equals(scene)) {
                                sessionHandler.sendEmptyMessage(1018);
                            }
                        } else if (!"0".equals(scene) && !"1".equals(scene)) {
                            if ("-1".equals(scene) && VideoSettingsManager.getInstance().socketConnectNumber == 0) {
                                sessionHandler.sendEmptyMessage(1014);
                            }
                        } else if ("0".equals(scene)) {
                            // Scene "0" and scene "1" each store a distinct twoOrThree value and
                            // send the same broadcast. The trigger listener later tests for 1016
                            // to route stream replies to the third-party path.
                            VideoSettingsManager.getInstance().twoOrThree = 1015;
                            Intent intent = new Intent();
                            intent.setAction("com.synedex.rescue");
                            VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                        } else if ("1".equals(scene)) {
                            VideoSettingsManager.getInstance().twoOrThree = 1016;
                            Intent intent = new Intent();
                            intent.setAction("com.synedex.rescue");
                            VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                        } else if (VideoSettingsManager.getInstance().socketConnectNumber == 0) {
                            sessionHandler.sendEmptyMessage(1012);
                        }
                        // Cleared only when a non-empty scene arrived; reconnectListener sets the
                        // flag again on each reconnect.
                        VideoSettingsManager.getInstance().websockeIsReconnect = false;
                    }
                } catch (Exception e) {
                }
                LogUtil.e(TAG, "checkClient  返回===");
            }
        });
    }

    /**
     * 断开socket连接
     */
    public void disConnectSocket() {
        // Only drops the connection. Listeners, the socket reference and the timer are kept, so
        // reConnectSocket can resume with the same handlers.
        if(mSocket != null){
            mSocket.disconnect();
        }
    }

    /**
     * 关闭Socket并移除Socket监听
     */
    public void closeSocket() {
        if (mSocket != null) {
            mSocket.disconnect();
            // off needs the exact listener instances that connectSocket registered, which is why
            // they are held in fields.
            mSocket.off(Socket.EVENT_CONNECT, connectListener);
            mSocket.off(Socket.EVENT_DISCONNECT, disconnectListener);
            mSocket.off(Socket.EVENT_ERROR, errorListener);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
            mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutListener);
            mSocket.off(Socket.EVENT_RECONNECT, reconnectListener);
            mSocket.off(Socket.EVENT_RECONNECT_ATTEMPT, attemptListener);
            mSocket.off("joinLive", joinLiveListener);
            mSocket.off("joinVideo", joinVideoListener);
            mSocket.off("trigger", triggerListener);
            // Once nulled, every emit method skips sending until connectSocket or reConnectSocket
            // fetches the socket again.
            mSocket = null;
            if (timer != null) {
                // Cancelling drops any joinClient retry that is still pending.
                timer.cancel();
            }
            timer = null;
            LogUtil.e(TAG, "---[关闭WebSocket]: closeSocket ");
        }
    }

    /*****************************************************************************************************/
    Emitter.Listener joinLiveListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.i(TAG, "joinLive收到返回============");
            // The payload's roomId is forwarded to the owner's Handler as message what 1 with a
            // "roomKey" string. A payload without roomId throws in getString, so no message is
            // posted.
            String mData = args[0].toString();
            String roomKey = null;
            try {
                if (!TextUtils.isEmpty(mData)) {
                    JSONObject mainObject = new JSONObject(mData);
                    roomKey = mainObject.getString("roomId");
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("roomKey", roomKey);
                    msg.setData(bundle);
                    msg.what = 1;
                    sessionHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "接收到服务器回复对话消息：" + args[0]);
        }
    };

    Emitter.Listener joinVideoListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String streamID = args[0].toString();
            LogUtil.i(TAG, "joinVideo返回============" + streamID);
            ErrorReport.getInstance().videoLog("joinVideo返回============" + streamID);
            JSONObject mJsonMessage = null;
            String mStreamID = null;
            try {
                mJsonMessage = new JSONObject(streamID);
                // Replaces the play stream id with the one the server pushes; a payload that fails
                // to parse leaves the previous value in place.
                mStreamID = mJsonMessage.getString("streamId");
                VideoSettingsManager.playStreamId = mStreamID;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //公用type
    Emitter.Listener triggerListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String res = args[0].toString();
            // When the server asks for an acknowledgement, the parsed payload itself is sent back
            // as the reply before the payload is classified.
            Ack ack = (Ack) args[1];
            if (ack == null) {
                LogUtil.e(TAG, "ack为空");
            } else {
                try {
                    JSONObject obj = new JSONObject(res);
                    ack.call(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LogUtil.e(TAG, "【服务端下发 trigger】:" + res);
            // Classification tests substrings of the raw text in order, and only the first
            // matching branch runs. For example, a HangOnEvent whose text contains "video"
            // together with a code such as NO_1010001 is handled by the video hang-up branch and
            // never reaches the code branches; the generic HangOnEvent branch comes after all the
            // specific ones.
            if (StringUtils.isNotEmpty(res)) {
                LogUtil.i(TAG, "res==" + res);
                lastServerOrder = res; //记录一下最后一条指令
                String streamID;
                // Recorded in lastServerOrder above but otherwise ignored.
                if (res.contains("CreateLiveEvent")) {
                    // CreateLiveEvent 不做处理
                } else if (res.contains("streamId") && res.contains("ReplyEvent") && res.contains("video")) {//拉取视频推流
                    // The first video ReplyEvent sets isPlaying and becomes the main stream. While
                    // isPlaying stays set, later ones go to the else branch as a third-party
                    // stream; this class never clears the flag.
                    if (!VideoSettingsManager.isPlaying) {
                        VideoSettingsManager.isPlaying = true;
                        LogUtil.i(TAG, "joinVideo返回============" + res);
                        JSONObject mJsonMessage = null;
                        try {
                            mJsonMessage = new JSONObject(res);
                            streamID = mJsonMessage.getString("streamId");
                            // In the 1016 case the reply's roomId is kept as three_channelId,
                            // which emitStreamId sends when checkClient is true, and the broadcast
                            // switches to VIDEO_THIRD_EVENT.
                            if (VideoSettingsManager.getInstance().twoOrThree == 1016) {
                                VideoSettingsManager.three_channelId = mJsonMessage.getString("roomId");
                            }
                            VideoSettingsManager.playStreamId = streamID;
                            VideoSettingsManager.seatName = mJsonMessage.getString("loginName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The broadcast goes out even when parsing failed, with only the fields
                        // stored before the exception.
                        Intent intent = new Intent();
                        if (VideoSettingsManager.getInstance().twoOrThree == 1016) {
                            intent.setAction(VIDEO_THIRD_EVENT);
                        } else {
                            intent.setAction("com.synedex.video.play");
                        }
                        intent.putExtra("name", "ecarVideoPlay");
                        VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                    } else {
                        try {
                            JSONObject mJsonMessage = new JSONObject(res);
                            VideoSettingsManager.thirdPartyPlayStreamID = mJsonMessage.getString("streamId");  //保存第三方Stream
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Delays the third-party request broadcast by 1.5 s and holds this
                            // callback while it waits; an interrupted sleep simply continues.
                            Thread.sleep(1500);
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.synedex.video.thirdparty.request");
                        intent.putExtra("name", "ecarVideoPlay");
                        VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                    }
                } else if (res.contains("streamId") && res.contains("ReplyEvent") && res.contains("intercom")) { //android音频推流
                    // An intercom ReplyEvent is acted on only while nothing is playing. Unlike the
                    // video case, there is no third-party path, so later ones are only recorded.
                    if (!VideoSettingsManager.isPlaying) {
                        VideoSettingsManager.isPlaying = true;
                        LogUtil.i(TAG, "音频返回streamID============" + res);
                        JSONObject mJsonMessage = null;
                        try {
                            mJsonMessage = new JSONObject(res);
                            streamID = mJsonMessage.getString("streamId");
                            VideoSettingsManager.playStreamId = streamID;
                            VideoSettingsManager.seatName = mJsonMessage.getString("loginName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.synedex.video.play");
                        intent.putExtra("name", "ecarVideoPlay");
                        VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                    }
                } else if (res.contains("HangOnEvent") && res.contains("video")) {  //android视频拉流
                    LogUtil.e(TAG, "thirdPartyPlayStreamID" + VideoSettingsManager.thirdPartyPlayStreamID);
                    try {
                        LogUtil.i(TAG, "HangOnEvent的video");
                        JSONObject mJsonMessage = new JSONObject(res);
                        streamID = mJsonMessage.getString("streamId");
                        // The "from" field tells a hangup from the phone (it contains iPhoneSpace)
                        // apart from any other source. Each case ends the call only when the event
                        // names the stream this device is playing for that source.
                        String from = mJsonMessage.getString("from");
                        if (from.contains("iPhoneSpace")) {  //手机挂断
                            // A phone hangup that arrives before any third-party stream was stored
                            // means the phone stream never played here, so it is ignored.
                            if (from.contains("iPhoneSpace") && StringUtils.isEmpty(VideoSettingsManager.thirdPartyPlayStreamID)) {
                                LogUtil.e(TAG, "手机在未接通的情况下，点击挂断，这时候车机并没有播放手机的流，不做挂断处理");
                            } else {
                                if (VideoSettingsManager.thirdPartyPlayStreamID.contains(streamID)) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.ecat.video.thirdpatrty.HangOnEvent");
                                    intent.putExtra("name", "ecarVideoHANGON");
                                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                                }
                            }
                        } else {  //pc端挂断
                            // For other sources, the hangup applies only when the stored play
                            // stream id contains the event's streamId.
                            if (StringUtils.isNotEmpty(VideoSettingsManager.playStreamId)) {
                                if (VideoSettingsManager.playStreamId.contains(streamID)) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.ecat.video.HangOnEvent");
                                    intent.putExtra("name", "ecarVideoHANGON");
                                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (res.contains("HangOnEvent") && res.contains("intercom")) {//音频挂断
                    // Intercom hangups are broadcast without any stream or session matching.
                    Intent intent = new Intent();
                    intent.setAction("com.ecat.intercom.HangOnEvent");
                    intent.putExtra("name", "ecarIntercomHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("HangOnEvent") && res.contains("NO_1000005")){ //超时
                    Intent intent = new Intent();
                    intent.setAction("com.ecat.video.timeOut.HangOnEvent");
                    intent.putExtra("name", "ecarVideoHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("HangOnEvent") && res.contains("NO_1010001")){
                    Intent intent = new Intent();
                    intent.setAction("com.ecat.video.ZEGOPUBLISHSTOP");
                    intent.putExtra("name", "ecarVideoHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("HangOnEvent") && res.contains("NO_1010002")){
                    Intent intent = new Intent();
                    intent.setAction("com.ecat.video.ZEGOPLAYSTOP");
                    intent.putExtra("name", "ecarVideoHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("HangOnEvent") && res.contains("NO_101006")){
                    Intent intent = new Intent();
                    intent.setAction("com.ecat.video.IDOUTOFDATE");
                    intent.putExtra("name", "ecarVideoHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("HangOnEvent") && res.contains("NO_1020003")){ //等待超时或掉线，通知车机断开连接
                    Intent intent = new Intent();
                    intent.setAction("com.ecat.video.WAITOROFFLINE");
                    intent.putExtra("name", "ecarVideoHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("HangOnEvent") && res.contains("系统检测到用户已经掉线")) {  //与NO_1020003同样处理
                    Intent intent = new Intent();
                    intent.setAction("com.ecat.video.WAITOROFFLINE");
                    intent.putExtra("name", "ecarVideoHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("RescuePromptEvent")){ //弹出提示框
                    LogUtil.e(TAG, "RescuePromptEvent");
                    Intent intent = new Intent();
                    intent.setAction("com.synedex.video.pop_up_dialog");
                    intent.putExtra("name", "ecarVideoHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("typeCode") && res.contains("typeText")) { //救援进度
                    Intent intent = new Intent();
                    intent.setAction("com.synedex.video.rescue.step");
                    intent.putExtra("name", "ecarVideoHANGON");
                    intent.putExtra("rescueStep", res);
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("Rescue120")) {  //120报警
                    Intent intent = new Intent();
                    intent.setAction("com.synedex.video.rescue.step");
                    intent.putExtra("name", "ecarVideoHANGON");
                    intent.putExtra("type", "Rescue120");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("Rescue110")) { //110报警
                    Intent intent = new Intent();
                    intent.setAction("com.synedex.video.rescue.step");
                    intent.putExtra("name", "ecarVideoHANGON");
                    intent.putExtra("type", "Rescue110");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("HangOnEvent")) {  //通用挂断
                    // A payload whose text contains "null" anywhere ends the call unconditionally;
                    // otherwise the call ends only if the payload contains the current
                    // ioSessionId.
                    if (res.contains("null")) {
                        Intent intent = new Intent();
                        intent.setAction("com.ecat.video.HangOnEvent");
                        intent.putExtra("name", "ecarVideoHANGON");
                        VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                    } else {
                        if (res.contains(ioSessionId)) {
                            Intent intent = new Intent();
                            intent.setAction("com.ecat.video.HangOnEvent");
                            intent.putExtra("name", "ecarVideoHANGON");
                            VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                        }
                    }
                } else if (res.contains("RescueDistort")){
                    // Shares the cancel-upload broadcast that emitJoinClient sends when no seat is
                    // free.
                    Intent intent = new Intent();
                    intent.setAction("com.ecat.video.cancle.upload");
                    intent.putExtra("name", "ecarVideoHANGON");
                    VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
                } else if (res.contains("RollOverReset")) {
                    // RollOverReset 不做处理
                }
            }
        }
    };

    // 连接完成
    Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Announces each successful connect with a broadcast; its name extra has the same
            // value as the one in the connect-error broadcast, so receivers tell the two apart by
            // action.
            LogUtil.e(TAG, "---Socket EVENT_CONNECT");
            Intent intent = new Intent();
            intent.setAction("com.synedex.socket.connect.socket");
            intent.putExtra("name", "com.synedex.socket.connect.error.name");
            VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
        }
    };

    // 连接断开
    Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.e(TAG, "Socket EVENT_DISCONNECT");
        }
    };

    //连接失败，包括传输错误或拒绝连接
    Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Connect failures, including refused connections, are passed on as a broadcast;
            // timeouts and generic errors are only logged.
            LogUtil.e(TAG, "Socket EVENT_CONNECT_ERROR");
            Intent intent = new Intent();
            intent.setAction("com.synedex.socket.connect.error");
            intent.putExtra("name", "com.synedex.socket.connect.error.name");
            VideoSettingsManager.getInstance().getContext().sendBroadcast(intent);
        }
    };

    //错误信息
    Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.e(TAG, "Socket EVENT_ERROR");
        }
    };

    //连接超时，在任何尝试连接超时时，将激活
    Emitter.Listener connectTimeoutListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.e(TAG, "Socket EVENT_CONNECT_TIMEOUT");
        }
    };

    //重新连接，重新连接服务器
    Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.e(TAG, "Socket EVENT_RECONNECT_CONNECT");
            // Sets the flag that makes the next checkClient reply take the reconnect branch;
            // checkClient clears it again.
            VideoSettingsManager.getInstance().websockeIsReconnect = true;
        }
    };

    //重新尝试连接服务器，在试图重新连接服务器时被激活
    Emitter.Listener attemptListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // A failure to read the attempt argument as text is only printed, so the listener
                // itself never throws.
                String attempt = (String) args[0];
                LogUtil.i(TAG, "Socket ATTEMPT=" + attempt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
