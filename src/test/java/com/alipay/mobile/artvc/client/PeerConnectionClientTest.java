package com.alipay.mobile.artvc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.manager.PeerConnectionHandlerOptions;

import org.elsavia.Camera1Enumerator;
import org.elsavia.DefaultVideoEncoderFactory;
import org.elsavia.EglBase;
import org.elsavia.IceCandidate;
import org.elsavia.PeerConnection;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.RTCVideoCodecPerformanceProbeResult;
import org.elsavia.SessionDescription;
import org.elsavia.StatsReport;
import org.elsavia.VideoCodecInfo;
import org.elsavia.VideoFrame;
import org.elsavia.VideoSink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A publishing and a subscribing client wired to each other by hand. */
@RunWith(RobolectricTestRunner.class)
public class PeerConnectionClientTest {
    private static class Events implements PeerConnectionClient.PeerConnectionEvents {
        final CountDownLatch described = new CountDownLatch(1);
        final CountDownLatch connected = new CountDownLatch(1);
        volatile SessionDescription sdp;
        volatile VideoCodecInfo remoteCodec;

        @Override
        public void onLocalDescription(SessionDescription sdp) {
            this.sdp = sdp;
            described.countDown();
        }

        @Override
        public void onConnected() {
            connected.countDown();
        }

        @Override
        public void onRemoteSdpCodec(VideoCodecInfo videoCodecInfo) {
            remoteCodec = videoCodecInfo;
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onIceConnected() {
        }

        @Override
        public void onIceDisconnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onPeerConnectionClosed() {
        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] reports) {
        }

        @Override
        public void onPeerConnectionError(String description) {
        }

        @Override
        public void onVideoCodecPerformanceProbeResult(RTCVideoCodecPerformanceProbeResult probeResult) {
        }

        @Override
        public void onEncoderChanged() {
        }
    }

    private static PeerConnectionClient.PeerConnectionParameters params(boolean publish) {
        return new PeerConnectionClient.PeerConnectionParameters(publish, !publish,
                publish ? PublishAudioSource.AUDIO_SOURCE_MIC : PublishAudioSource.AUDIO_SOURCE_NULL, !publish,
                false, false, 1280, 720, 1280, 720, 30, 1000, "H264 Baseline", true, false, 32, "opus",
                false, false, false, false, false, false, false, false, false, null, true);
    }

    @Test
    public void publisherAndSubscriberConnectAndRemoteVideoArrives() throws Exception {
        PeerConnectionFactory factory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(null, true, false)).createPeerConnectionFactory();
        EglBase egl = EglBase.Inner.create();
        final CountDownLatch remoteFrame = new CountDownLatch(1);
        VideoSink remoteSink = new VideoSink() {
            @Override
            public void onFrame(VideoFrame frame) {
                remoteFrame.countDown();
            }
        };
        Events pubEvents = new Events();
        Events subEvents = new Events();
        PeerConnectionClient pub = new PeerConnectionClient(RuntimeEnvironment.getApplication(), egl, params(true),
                pubEvents, factory, new PeerConnectionHandlerOptions());
        PeerConnectionClient sub = new PeerConnectionClient(RuntimeEnvironment.getApplication(), egl, params(false),
                subEvents, factory, new PeerConnectionHandlerOptions());

        Camera1Enumerator cameras = new Camera1Enumerator(false);
        pub.createPeerConnection(null, new ArrayList<VideoSink>(), cameras.createCapturer(cameras.getDeviceNames()[0], null), null);
        pub.createPeerConnection(new ArrayList<PeerConnection.IceServer>());
        pub.createOffer();
        assertTrue(pubEvents.described.await(5, TimeUnit.SECONDS));

        sub.createPeerConnection(null, Collections.singletonList(remoteSink), null, null);
        sub.createPeerConnection(new ArrayList<PeerConnection.IceServer>());
        sub.setRemoteDescription(pubEvents.sdp);
        sub.createAnswer();
        assertTrue(subEvents.described.await(5, TimeUnit.SECONDS));
        pub.setRemoteDescription(subEvents.sdp);

        assertTrue(pubEvents.connected.await(5, TimeUnit.SECONDS));
        assertTrue(subEvents.connected.await(5, TimeUnit.SECONDS));
        assertTrue(remoteFrame.await(5, TimeUnit.SECONDS));
        assertEquals("H264", subEvents.remoteCodec.name);
        pub.close(null);
        sub.close(null);
    }
}
