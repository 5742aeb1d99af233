/*
 * Stand-in for the Zego video kit (ZegoAVKit 2), which no registry serves: a renderer and a device,
 * not rebuilt. It has only the members the SDK calls and keeps the streams it was told to publish
 * and play, so that a run can read them; it sends and shows no video.
 */
package com.zego.zegoavkit2;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZegoAVKit {

    private String publishingStreamId;
    private final Map<String, View> playingStreams = new LinkedHashMap<>();

    public void setBusinessType(int businessType) {
    }

    public void setTestEnv(boolean testEnv) {
    }

    public void init(long appId, byte[] appSign, Context context) {
    }

    public void unInit() {
        stopPublishing();
        playingStreams.clear();
    }

    public void setAppOrientation(int appOrientation) {
    }

    public void setAVConfig(ZegoAvConfig avConfig) {
    }

    /** Publishes the camera as streamId, previewed in view. */
    public void startPublishing(String streamId, View view) {
        publishingStreamId = streamId;
    }

    public void stopPublishing() {
        publishingStreamId = null;
    }

    /** Plays streamId into view. */
    public void startPlayingStream(String streamId, View view) {
        playingStreams.put(streamId, view);
    }

    public void stopPlayingStream(String streamId) {
        playingStreams.remove(streamId);
    }

    public String getPublishingStreamId() {
        return publishingStreamId;
    }

    /** The streams being played, each with its view. */
    public Map<String, View> getPlayingStreams() {
        return playingStreams;
    }
}
