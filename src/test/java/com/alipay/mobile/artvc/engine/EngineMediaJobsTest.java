/*
 * Tests the engine's media jobs end to end: publishing each video source, subscribing by hand and
 * automatically, camera preview and switching, muting, audio callbacks, volume, snapshots and
 * statistics. Most tests start with withPeer, which puts the engine in a room and joins a
 * protocol-level Peer named "doc". published() waits for PUBLISH_START, has the peer subscribe and
 * answer to connect the stream, then waits for PUBLISH_SUCCESS. subscribed() has the peer publish
 * and the engine subscribe to that feed. Checks read recorded callbacks, the messages the server
 * heard, and the engine's stream handlers, reached by reflection.
 */
package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.PeerConnectionHandler;
import com.alipay.mobile.artvc.client.StreamHandlerInfo;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.params.callback.VideoOnFrameListener;
import com.alipay.mobile.artvc.plugin.ArtvcViewPlugin;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.video.BitmapListener;
import com.alipay.mobile.artvc.video.RendererEventsAdapter;
import com.alipay.mobile.artvc.video.VideoSinkAdapter;
import com.alipay.mobile.artvc.video.YuvFrameListenerAdapter;
import com.alipay.mobile.artvccore.api.enums.APScalingType;

import org.elsavia.RtpParameters;
import org.elsavia.VideoCapturer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** Publish, subscribe, camera, mute, audio, snapshot and statistics: from the engine's call to the stand-ins and back. */
@RunWith(RobolectricTestRunner.class)
public class EngineMediaJobsTest extends EngineHarness {
    /**
     * The source a default PublishConfig publishes, as the awaits on new PublishConfig() show.
     */
    private static final PublishVideoSource CAMERA = PublishVideoSource.VIDEO_SOURCE_CAMERA;

    /** The engine in a room with the peer "doc" in it too; "default" under "demo" turns on the Beta calls. */
    private void withPeer(Activity activity, String subBiz) throws Exception {
        // A test Activity is the context when one is given, because screen capture asks it for
        // consent.
        engine(activity == null ? app : activity, null).setAutoPublishSubscribe(false, false);
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "me%##%" + server.url();
        params.bizName = "demo";
        params.subBiz = subBiz;
        engine.createRoom(params);
        Object[] room = await("onRoomInfo");
        // The peer joins only after onRoomInfo, using the room's id and token from slots 1 and 2.
        peer = new Peer(server.url());
        peer.join("doc", new String[] {(String) room[1], (String) room[2]});
    }

    private void withPeer(Activity activity) throws Exception {
        withPeer(activity, "demo-sub");
    }

    private static PublishConfig publishConfig(PublishVideoSource video, PublishAudioSource audio) {
        PublishConfig config = new PublishConfig();
        config.videoSource = video;
        config.audioSource = audio;
        return config;
    }

    /** Publishes and lets the peer take the feed, which connects it; returns the feedId. */
    private String published(PublishConfig config) {
        // One config both publishes and names the video source that the awaits match.
        return published(config, config);
    }

    /** As published(config), for a publish already asked for when publish is null. */
    private String published(PublishConfig publish, PublishConfig config) {
        // Pass null when the publish was started earlier: the screen publish after its consent, or
        // the custom publish after its preview info.
        if (publish != null) {
            engine.publish(publish);
        }
        await("onPublishEvent", config.videoSource, PublishEventCode.PUBLISH_START);
        // The peer learns the feedId from a 1226 message. Its subscribe and answer connect the
        // engine's publish stream, which only then reports success.
        String feedId = peer.await(1226).getJSONObject("feed").getString("feedId");
        peer.subscribeAndAnswer(feedId);
        await("onPublishEvent", config.videoSource, PublishEventCode.PUBLISH_SUCCESS);
        return feedId;
    }

    private void unpublished(PublishVideoSource video) {
        UnpublishConfig config = new UnpublishConfig();
        config.videoSource = video;
        engine.unpublish(config);
        await("onUnpublishEvent", video, PublishEventCode.UNPUBLISH_SUCCESS);
    }

    /** The peer's feed, subscribed by the engine by hand up to its first frame. */
    private FeedInfo subscribed() {
        // The engine learns of the peer's feed through onPublishNotify and subscribes with that
        // same FeedInfo.
        String feedId = peer.publishWithOffer();
        FeedInfo feed = (FeedInfo) await("onPublishNotify")[1];
        SubscribeConfig sub = new SubscribeConfig();
        sub.info = feed;
        engine.subscribe(sub);
        await("onSubscribeEvent", feedId, SubscribeEventCode.SUBSCRIBE_START);
        await("onSubscribeEvent", feedId, SubscribeEventCode.SUBSCRIBE_SUCCESS);
        await("onRemoteViewFirstFrame", feedId);
        return feed;
    }

    /** The connection handler of the engine's first publish or subscribe stream. */
    @SuppressWarnings("unchecked")
    private PeerConnectionHandler handler(boolean publish) throws Exception {
        // Reads the private fields rtcClient and the handler lists by reflection, so renaming them
        // makes this throw NoSuchFieldException. Only index 0 is read, so a test should have one
        // stream of each kind before calling this.
        Object client = field(engine.manager, "rtcClient");
        List<StreamHandlerInfo> infos = (List<StreamHandlerInfo>) field(client,
                publish ? "publishStreamHandlerInfos" : "subscriberStreamHandlerInfos");
        return infos.get(0).handler;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** An event report (1069) of this type that the server heard. */
    private void serverHeard(int eventType) {
        // Polls the messages the server heard for up to 5 s, looking for opcmd 1069 with this
        // eventType.
        assertTrue("server heard no event " + eventType, pump(5000, () -> server.heard.stream().anyMatch(
                m -> m.getIntValue("opcmd") == 1069 && m.getIntValue("eventType") == eventType)));
    }

    /** Waits for a real-time report for this feed, among the events after the first ones, that passes the test. */
    private void awaitReport(String feedId, int after, Predicate<RealTimeStatisticReport> test) {
        // skip(after) ignores the first after events, so passing events.size() demands a report
        // newer than the call. Slot 1 is the feedId and slot 2 the report, as recorded.
        assertTrue("no such report for " + feedId, pump(8000, () -> events.stream().skip(after).anyMatch(
                e -> e[0].equals("onRealTimeStatisticInfo") && feedId.equals(e[1]) && test.test((RealTimeStatisticReport) e[2]))));
    }

    @Test
    public void publishCameraScreenCustomAndAudioOnlyByHand() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        withPeer(activity);
        String camera = published(new PublishConfig());
        // A second default publish has the same config and must fail with "config duplicated";
        // null leaves the feed slot unmatched.
        engine.publish(new PublishConfig());
        await("onPublishEvent", CAMERA, PublishEventCode.PUBLISH_FAIL, null, "config duplicated");
        engine.updateVideoProfile(VideoProfile.PROFILE_720_1280P_15, 1500);
        // The camera's send report must reach 1280 wide and 720 high, and a size change to 1280 by
        // 720 must be recorded.
        awaitReport(camera, 0, r -> r.videoSendResolutionWidth == 1280 && r.videoSendResolutionHeight == 720);
        await("onVideoSizeChangedTo", 1280, 720);
        int maintainResolution = RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value;
        engine.setPublishVideoDegradationPreference(CAMERA, maintainResolution);
        LocalVideoInfo cameraInfo = new LocalVideoInfo();
        // A LocalVideoInfo with no fields set. Disabling send must bring the camera's reported
        // send bitrate to "0", and enabling it must bring it back to nonzero, each in a report
        // newer than the call.
        engine.enableVideoSend(cameraInfo, false);
        awaitReport(camera, events.size(), r -> "0".equals(r.videoSendBitrate));
        engine.enableVideoSend(cameraInfo, true);
        awaitReport(camera, events.size(), r -> !"0".equals(r.videoSendBitrate));
        PublishConfig sameTag = publishConfig(PublishVideoSource.VIDEO_SOURCE_DATACHANNEL, PublishAudioSource.AUDIO_SOURCE_NULL);
        // Gives a datachannel publish the tag of a fresh default config, which clashes with the
        // camera feed still published.
        sameTag.setTag(new PublishConfig().getTag());
        engine.publish(sameTag); // the server refuses a second feed under a tag in use
        // msg is slot 4 of onPublishEvent, and it must carry the server's 409 code.
        assertTrue(((String) await("onPublishEvent", PublishVideoSource.VIDEO_SOURCE_DATACHANNEL, PublishEventCode.PUBLISH_FAIL)[4])
                .contains("code = 409"));
        unpublished(CAMERA);

        // screen: the user grants the capture consent that the SDK asks the activity for
        PublishConfig screen = publishConfig(PublishVideoSource.VIDEO_SOURCE_SCREEN, PublishAudioSource.AUDIO_SOURCE_NULL);
        engine.publish(screen);
        // The consent request shows up as an activity started for result. Answering it with
        // RESULT_OK and an empty intent lets the screen publish go on.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        String screenFeed = published(null, screen);
        engine.snapshot(new FeedInfo(null, screenFeed, null, PublishVideoSource.VIDEO_SOURCE_SCREEN));
        int grey = ((Bitmap) await("onSnapShotComplete", screenFeed)[2]).getPixel(0, 0);
        // Grey means red, green and blue are equal at pixel (0, 0).
        assertTrue("screen frames are grey", Color.red(grey) == Color.blue(grey) && Color.green(grey) == Color.blue(grey));
        unpublished(PublishVideoSource.VIDEO_SOURCE_SCREEN);

        // custom video: frames the app pushes
        PublishConfig custom = publishConfig(PublishVideoSource.VIDEO_SOURCE_CUSTOM, PublishAudioSource.AUDIO_SOURCE_NULL);
        engine.publish(custom);
        await("onCustomPublishPreviewInfo", PublishVideoSource.VIDEO_SOURCE_CUSTOM);
        published(null, custom);
        // A 320x240 frame with full-size luma plus two quarter-size chroma planes takes
        // 320*240*3/2 = 115200 bytes.
        engine.pushCustomVideoData(new byte[320 * 240 * 3 / 2], 320, 240, 0);
        await("onCustomPublishPreviewFirstFrame", PublishVideoSource.VIDEO_SOURCE_CUSTOM);
        unpublished(PublishVideoSource.VIDEO_SOURCE_CUSTOM);
        // Unpublishing the custom source must also stop its preview.
        await("onCustomPublishPreviewStop", PublishVideoSource.VIDEO_SOURCE_CUSTOM);

        PublishConfig audioOnly = publishConfig(PublishVideoSource.VIDEO_SOURCE_NULL, PublishAudioSource.AUDIO_SOURCE_MIC);
        published(audioOnly);
        UnpublishConfig audio = new UnpublishConfig();
        audio.videoSource = audioOnly.videoSource;
        // The completion callback records an "unpublished" event so await can confirm that it ran.
        engine.unpublish(audio, () -> record("unpublished"));
        await("onUnpublishEvent", audioOnly.videoSource, PublishEventCode.UNPUBLISH_SUCCESS);
        await("unpublished");
        UnpublishConfig gone = new UnpublishConfig();
        gone.videoSource = PublishVideoSource.VIDEO_SOURCE_SCREEN;
        // The screen feed was already unpublished, so this must fail.
        engine.unpublish(gone);
        await("onUnpublishEvent", PublishVideoSource.VIDEO_SOURCE_SCREEN, PublishEventCode.UNPUBLISH_FAIL);
    }

    @Test
    public void subscribeByHandAutoAndItsErrors() throws Exception {
        withPeer(null);
        FeedInfo feed = subscribed();
        UnsubscribeConfig unsub = new UnsubscribeConfig();
        unsub.feedInfo = feed;
        // As with unpublish, the completion callback records "unsubscribed" for await to find.
        engine.unsubscribe(unsub, () -> record("unsubscribed"));
        await("onUnsubscribeEvent", feed.feedId, SubscribeEventCode.UNSUBSCRIBE_SUCCESS);
        await("onRemoteViewStop", feed.feedId);
        await("unsubscribed");

        SubscribeConfig unknown = new SubscribeConfig();
        // A feedId the server does not know must end in SUBSCRIBE_FAIL.
        unknown.info = new FeedInfo("doc", "no-such-feed", null, CAMERA);
        engine.subscribe(unknown);
        await("onSubscribeEvent", "no-such-feed", SubscribeEventCode.SUBSCRIBE_FAIL);

        // With auto subscribe on, the peer's next feed must be subscribed through to its first
        // frame with no subscribe call.
        engine.setAutoPublishSubscribe(false, true);
        String feedId = peer.publishWithOffer();
        await("onSubscribeEvent", feedId, SubscribeEventCode.SUBSCRIBE_SUCCESS);
        await("onRemoteViewFirstFrame", feedId);

        // a feed whose offer is no session description breaks the subscriber's peer connection
        peer.request(1007, "tag", "broken", "mediaSource", "VIDEO_SOURCE_CUSTOM");
        String broken = peer.await(1008).getString("streamId");
        peer.request(1011, "streamId", broken, "msg", JSON.parse("{\"type\":\"offer\",\"sdp\":{\"type\":\"offer\",\"sdp\":\"garbage\"}}"));
        await("onSubscribeEvent", broken, SubscribeEventCode.SUBSCRIBE_START);
        await("onError", 204);
    }

    @Test
    public void cameraPreviewSwitchMirrorFocusAndBackCamera() throws Exception {
        withPeer(null);
        engine.startCameraPreview();
        await("onCameraPreviewInfo");
        await("onCameraPreviewFirstFrame");
        assertTrue(engine.isPreviewStarted(CAMERA));
        String feedId = published(new PublishConfig());
        FeedInfo self = engine.getMeidaInfo(CAMERA).feedInfo;
        // Snapshots the engine's own camera feed; the result is keyed by the published feedId.
        engine.snapshot(self);
        assertTrue("front camera frames are blue", isBlue((Bitmap) await("onSnapShotComplete", feedId)[2]));
        // Cleared so that the next onSnapShotComplete is the one taken after the switch.
        events.clear();
        engine.switchCamera();
        engine.setEnableFrontCameraPreviewMirror(false);
        engine.changeFocusMode("auto");
        engine.snapshot(self);
        assertFalse("back camera frames are green", isBlue((Bitmap) await("onSnapShotComplete", feedId)[2]));
        engine.stopCameraPreview();
        // Stopping the preview must also unpublish the camera feed.
        await("onUnpublishEvent", CAMERA, PublishEventCode.UNPUBLISH_SUCCESS);
        await("onCameraPreviewStop");
        assertFalse(engine.isPreviewStarted(CAMERA));

        events.clear();
        // With the back camera as default, the next publish must give non-blue frames without a
        // switch.
        engine.setBackCameraDefault(true);
        published(new PublishConfig());
        engine.snapshot(engine.getMeidaInfo(CAMERA).feedInfo);
        // No feedId is given, so this matches the first snapshot recorded since the clear.
        assertFalse("back camera by default", isBlue((Bitmap) await("onSnapShotComplete")[2]));
    }

    private static boolean isBlue(Bitmap bitmap) {
        // Reads only pixel (0, 0): blue above green counts as blue.
        int c = bitmap.getPixel(0, 0);
        return Color.blue(c) > Color.green(c);
    }

    @Test
    public void muteLocalAndRemoteAudioAndVideo() throws Exception {
        withPeer(null);
        published(new PublishConfig());
        FeedInfo feed = subscribed();
        // The first publish and subscribe handlers; each mute call is checked against them right
        // away.
        PeerConnectionHandler pub = handler(true);
        PeerConnectionHandler sub = handler(false);

        // Each mute is checked twice: the handler state at once, and an event type the server must
        // hear, in pairs from 321/322 to 327/328. The local video unmute is the only one not
        // checked at the server.
        engine.muteLocalVideo(new LocalVideoInfo(), true);
        assertFalse(pub.isLocalVideoEnabled());
        serverHeard(321);
        engine.muteAllLocalVideo(false);
        assertTrue(pub.isLocalVideoEnabled());

        engine.muteLocalAudio(new LocalAudioInfo(), true);
        assertFalse(pub.isLocalAudioEnabled());
        // getDebugInfo reports the local audio mute as the string "true".
        assertEquals("true", AlipayRtcEngine.getDebugInfo("isMute"));
        serverHeard(323);
        engine.muteAllLocalAudio(false);
        assertTrue(pub.isLocalAudioEnabled());
        serverHeard(324);

        RemoteVideoInfo remoteVideo = new RemoteVideoInfo();
        remoteVideo.feedId = feed.feedId;
        engine.muteRemoteVideo(remoteVideo, true);
        assertFalse(sub.isRemoteVideoEnabled());
        serverHeard(325);
        engine.muteAllRemoteVideo(false);
        assertTrue(sub.isRemoteVideoEnabled());
        serverHeard(326);

        RemoteAudioInfo remoteAudio = new RemoteAudioInfo();
        remoteAudio.feedId = feed.feedId;
        engine.muteRemoteAudio(remoteAudio, true);
        assertFalse(sub.isRemoteAudioEnabled());
        serverHeard(327);
        engine.muteAllRemoteAudio(false);
        assertTrue(sub.isRemoteAudioEnabled());
        serverHeard(328);
    }

    @After
    public void leaveDebugMode() {
        // These statics outlive the test instance within the process, so they are reset after
        // every test.
        ToolSet.setBiz(null, null);
        MpaasConfig.useSmartAVProcessing = false;
    }

    /** A caller's plug-in view that keeps the beauty levels it is given. */
    private static class PluginView extends ArtvcViewPlugin {
        final List<Float> beautyLevels = new CopyOnWriteArrayList<>();

        PluginView(Context context) {
            super(context);
        }

        @Override public void setBeautyLevel(float level) { beautyLevels.add(level); }
        @Override public void init(RendererEventsAdapter eventHandler) { }
        @Override public VideoSinkAdapter getViewRenderer() { return null; }
        @Override public VideoCapturer getVideoCapturer() { return null; }
        @Override public void setAPScalingType(APScalingType type) { }
        @Override public void release() { }
        @Override public void setOnFrameListener(VideoOnFrameListener listener) { }
        @Override public void setOnYuvFrameListener(YuvFrameListenerAdapter adapter) { }
        @Override public void removeOnFrameListenr(VideoOnFrameListener listener) { }
        @Override public void setOnClickListener(View.OnClickListener listener) { }
        @Override public void setZOrderMediaOverlay(boolean overlay) { }
        @Override public void setSmoothing(float level) { }
        @Override public void setBackgroundImage(Bitmap bitmap) { }
        @Override public void setBackgroundReplaceColor(int color) { }
        @Override public void changeFocusMode(String mode) { }
        @Override public void setLocalSmoothing(float level) { }
        @Override public void setLocalBackgroundColor(int color) { }
        @Override public void setLocalBackgroundImage(Bitmap bitmap) { }
        @Override public void getBitmap(BitmapListener listener) { }
        @Override public byte[] getFrameYUVData(Rect rect, boolean isNV21) { return null; }
    }

    @Test
    public void beautyLevelReachesThePluginView() {
        engineInRoom("me");
        // Smart processing is on and the factory records each view it makes. The publish must
        // create one, and setBeautyLevel with a null target must reach it exactly once, with 0.5.
        engine.useSmartAVProcessing(true);
        List<PluginView> views = new CopyOnWriteArrayList<>();
        engine.setArtvcViewPluginFactory((context, isGLRender, adapter) -> {
            views.add(new PluginView(context));
            return views.get(views.size() - 1);
        });
        engine.publish(new PublishConfig());
        await("onPublishEvent", CAMERA, PublishEventCode.PUBLISH_START);
        engine.setBeautyLevel(null, 0.5f);
        assertEquals(Collections.singletonList(0.5f), views.get(0).beautyLevels);
    }

    @Test
    public void customProfileReachesTheServer() {
        engineInRoom("me");
        PublishConfig config = new PublishConfig();
        // With PROFILE_CUSTOM, the first 1007 message the server hears must carry resolution
        // "320x240" and fps 10 in its videoProfile.
        config.videoProfile = VideoProfile.PROFILE_CUSTOM;
        config.videoCustomWidth = 320;
        config.videoCustomHeight = 240;
        config.videoCustomFps = 10;
        engine.publish(config);
        assertTrue("no publish", pump(5000, () -> server.heard.stream().anyMatch(m -> m.getIntValue("opcmd") == 1007)));
        JSONObject profile = server.heard.stream().filter(m -> m.getIntValue("opcmd") == 1007).findFirst().get()
                .getJSONObject("profile").getJSONObject("videoProfile");
        assertEquals("320x240", profile.getString("resolution"));
        assertEquals(10, profile.getIntValue("fps"));
    }

    @Test
    public void audioListenersGetCapturedAndPlayedBuffers() throws Exception {
        withPeer(null);
        List<AlipayRtcAudioInfo> captured = new CopyOnWriteArrayList<>();
        engine.setAlipayRtcEngineAudioListener(new AlipayRtcEngineAudioListener() {
            @Override public void onWebRtcAudioCapturered(AlipayRtcAudioInfo info) { captured.add(info); }
        }.setEnableAudioCaptured(true), null);
        published(new PublishConfig());
        assertTrue("nothing captured", pump(5000, () -> !captured.isEmpty()));
        // 10 ms at 48 kHz is 480 samples, and 960 bytes means two bytes per sample.
        assertEquals(960, captured.get(0).data.length); // 10 ms, 48 kHz mono
        List<AlipayRtcAudioInfo> played = new CopyOnWriteArrayList<>();
        engine.setAudioTrackListener(new AlipayRtcEngineAudioTrackListener() {
            @Override public void onWebRtcAudioTrackData(AlipayRtcAudioInfo info) { played.add(info); }
        }, null);
        subscribed();
        assertTrue("nothing played", pump(5000, () -> !played.isEmpty()));
    }

    @Test
    public void speakerAndSubscribeVolume() throws Exception {
        // The package manager reports telephony before the engine is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        withPeer(null, "default");
        await("onCurrentAudioPlayoutMode", 0); // speaker
        FeedInfo feed = subscribed();
        engine.enableSpeaker(false);
        await("onCurrentAudioPlayoutMode", 2); // earpiece
        serverHeard(329);
        engine.enableSpeaker(true);
        serverHeard(330);
        // Before any change the received level reads -30 dB. After volume 0 it must read -127 in a
        // report newer than the call.
        awaitReport(feed.feedId, 0, r -> r.recvAudioDecibel == -30f);
        engine.setSubscribeVolume(feed, 0); // the stand-in plays a silent track at its floor
        awaitReport(feed.feedId, events.size(), r -> r.recvAudioDecibel == -127f);
        // Setting the volume of an unknown feed must give error -103.
        engine.setSubscribeVolume(new FeedInfo("doc", "no-such-feed", null, CAMERA), 5);
        await("onError", -103);
    }

    @Test
    public void snapshotStatisticsAndMediaInfo() throws Exception {
        withPeer(null);
        assertNull(engine.getMeidaInfo(CAMERA));
        String feedId = published(new PublishConfig());
        assertEquals(feedId, engine.getMeidaInfo(CAMERA).feedInfo.feedId);
        FeedInfo remote = subscribed();
        engine.snapshot(remote);
        Bitmap bitmap = (Bitmap) await("onSnapShotComplete", remote.feedId)[2];
        // The remote feed's snapshot must be 640 pixels wide.
        assertEquals(640, bitmap.getWidth());
        engine.snapshot(new FeedInfo("doc", "no-such-feed", null, CAMERA));
        // An unknown feed still gets onSnapShotComplete, but with a null bitmap.
        assertNull(await("onSnapShotComplete", "no-such-feed")[2]);
        // Bitrates are strings. The own feed's video and audio send bitrates must both parse above
        // zero; a non-numeric value throws out of the pump condition and errors the test.
        awaitReport(feedId, 0, r -> Integer.parseInt(r.videoSendBitrate) > 0 && Integer.parseInt(r.audioSendBitrate) > 0);
        awaitReport(remote.feedId, 0, r -> Integer.parseInt(r.videoRecvBitrate) > 0);
        await("onStatisticDebugInfo", feedId);
        // A 1021 message must reach the server within 5 s.
        assertTrue("no quality report", pump(5000, () -> server.heard.stream().anyMatch(m -> m.getIntValue("opcmd") == 1021)));
    }
}
