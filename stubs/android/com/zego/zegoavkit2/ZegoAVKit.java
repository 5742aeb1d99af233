/*
 * Stand-in for the Zego video kit (ZegoAVKit 2), which no registry serves: a renderer and a device,
 * not rebuilt. It has only the members the SDK calls and keeps what it was told, so that a run can
 * read it; it sends and shows no video.
 */
package com.zego.zegoavkit2;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZegoAVKit {

    private boolean inited;
    private boolean testEnv;
    private int businessType;
    private int appOrientation;
    private ZegoAvConfig avConfig;
    private String publishingStreamId;
    private View publishView;
    private final Map<String, View> playingStreams = new LinkedHashMap<>();

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }

    public void init(long appId, byte[] appSign, Context context) {
        inited = true;
    }

    public void unInit() {
        inited = false;
        stopPublishing();
        playingStreams.clear();
    }

    public void setAppOrientation(int appOrientation) {
        this.appOrientation = appOrientation;
    }

    public void setAVConfig(ZegoAvConfig avConfig) {
        this.avConfig = avConfig;
    }

    /** Publishes the camera as streamId, previewed in view. */
    public void startPublishing(String streamId, View view) {
        publishingStreamId = streamId;
        publishView = view;
    }

    public void stopPublishing() {
        publishingStreamId = null;
        publishView = null;
    }

    /** Plays streamId into view. */
    public void startPlayingStream(String streamId, View view) {
        playingStreams.put(streamId, view);
    }

    public void stopPlayingStream(String streamId) {
        playingStreams.remove(streamId);
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public String getPublishingStreamId() {
        return publishingStreamId;
    }

    public View getPublishView() {
        return publishView;
    }

    /** The streams being played, each with its view. */
    public Map<String, View> getPlayingStreams() {
        return playingStreams;
    }
}
