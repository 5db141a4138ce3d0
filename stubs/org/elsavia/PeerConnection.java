// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import org.elsavia.audio.WebRtcAudioRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Builds its offer or answer text from what was added to it, reports one loopback host candidate
 * per m-line, and reports ICE connected and connected once both descriptions are set. Remote
 * tracks come from the remote description's m-lines; remote video tracks get plain frames once
 * connected. Callbacks run on one signalling thread, remote frames on one media thread.
 */
public class PeerConnection {
    public static class IceServer {
        /**
         * The uri is dropped, as are the username and password below; WebRTC's builder keeps them
         * for the connection's ICE servers.
         */
        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    /**
     * WebRTC also has NEW, COMPLETED and CLOSED; this stub only ever reports CHECKING and then
     * CONNECTED.
     */
    public enum IceConnectionState { CHECKING, CONNECTED, DISCONNECTED, FAILED }

    /**
     * WebRTC also has NEW, CONNECTING and CLOSED; only CONNECTED is ever reported here.
     */
    public enum PeerConnectionState { CONNECTED, DISCONNECTED, FAILED }

    /**
     * WebRTC also has NONE and NOHOST.
     */
    public enum IceTransportsType { RELAY, ALL }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        /**
         * The server list is dropped, and createPeerConnection takes nothing from this object, so
         * neither the servers nor the transport type affect a connection as they do in WebRTC.
         */
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);
    }

    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(daemon("pc-signaling"));
    private static final ScheduledExecutorService MEDIA = Executors.newSingleThreadScheduledExecutor(daemon("pc-media"));
    /** Open peer connections of this process by their ice-ufrag, for data channel messages. */
    private static final Map<String, PeerConnection> LIVE = new ConcurrentHashMap<>();
    private static final int REMOTE_WIDTH = 640;
    private static final int REMOTE_HEIGHT = 360;
    private static final byte[] REMOTE_FRAME = remoteFrame();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final String ufrag = Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 8);
    private final int port = 40000 + (int) (Math.random() * 20000);
    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final List<RtpReceiver> receivers = new CopyOnWriteArrayList<>();
    private final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    private SessionDescription local;
    private SessionDescription remote;
    private String remoteUfrag;
    private int remoteSections;
    private volatile boolean connected;
    private volatile boolean closed;
    private long connectedAtMs;
    private volatile ScheduledFuture<?> remoteFrames;
    private volatile ScheduledFuture<?> remoteAudio;
    private boolean recording;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        final RtpSender sender = new RtpSender(track);
        if (track instanceof VideoTrack) {
            sender.counter = frame -> {
                if (connected && !closed && sender.active()) {
                    sender.frames++;
                    sender.bytes += frame.getRotatedWidth() * frame.getRotatedHeight() / 400;
                    sender.width = frame.getRotatedWidth();
                    sender.height = frame.getRotatedHeight();
                }
            };
            ((VideoTrack) track).addSink(sender.counter);
        }
        senders.add(sender);
        return sender;
    }

    public List<RtpReceiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        // The label is not kept, and a negative id becomes the number of channels created so far
        // (the third such channel gets 2) instead of an id chosen by the engine as in WebRTC.
        DataChannel channel = new DataChannel(init.id >= 0 ? init.id : channels.size(), this);
        channels.add(channel);
        if (connected) {
            channel.setState(DataChannel.State.OPEN);
        }
        return channel;
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            List<Section> sections = new ArrayList<>();
            for (RtpSender sender : senders) {
                sections.add(new Section(sender.track().kind(), "sendonly", sender.ssrc, codecLines(sender.track().kind())));
            }
            for (String kind : new String[]{"audio", "video"}) {
                if (constraints != null && constraints.isTrue(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo")
                        && !hasKind(sections, kind)) {
                    sections.add(new Section(kind, "recvonly", 0, codecLines(kind)));
                }
            }
            if (!channels.isEmpty()) {
                sections.add(new Section("application", null, 0, new ArrayList<>()));
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, text(sections)));
        });
    }

    /**
     * The constraints are ignored here.
     */
    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("no remote offer");
                return;
            }
            List<Section> sections = new ArrayList<>();
            List<RtpSender> unused = new ArrayList<>(senders);
            for (Section offered : parse(remote.description)) {
                if (offered.kind.equals("application")) {
                    sections.add(new Section("application", null, 0, new ArrayList<>()));
                    continue;
                }
                RtpSender sender = null;
                for (RtpSender s : unused) {
                    if (s.track().kind().equals(offered.kind)) {
                        sender = s;
                        break;
                    }
                }
                unused.remove(sender);
                boolean recv = offered.dir.startsWith("send");
                String dir = sender != null ? (recv ? "sendrecv" : "sendonly") : (recv ? "recvonly" : "inactive");
                sections.add(new Section(offered.kind, dir, sender == null ? 0 : sender.ssrc, offered.codec));
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, text(sections)));
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        SIGNALING.execute(() -> {
            if (closed) {
                sdpObserver.onSetFailure("closed");
                return;
            }
            local = sdp;
            LIVE.put(ufrag, this);
            sdpObserver.onSetSuccess();
            List<Section> sections = parse(sdp.description);
            for (int i = 0; i < sections.size(); i++) {
                observer.onIceCandidate(new IceCandidate(String.valueOf(i), i,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + ufrag));
            }
            maybeConnect();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        SIGNALING.execute(() -> {
            if (closed) {
                sdpObserver.onSetFailure("closed");
                return;
            }
            // Only a leading v=0 is checked; WebRTC parses the whole description and fails on
            // malformed lines anywhere in it.
            if (!sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription.");
                return;
            }
            remote = sdp;
            remoteUfrag = ufragOf(sdp.description);
            List<Section> sections = parse(sdp.description);
            for (int i = remoteSections; i < sections.size(); i++) {
                Section s = sections.get(i);
                if (s.dir != null && s.dir.startsWith("send")) {
                    String id = "remote-" + s.kind + i;
                    receivers.add(new RtpReceiver(s.kind.equals("video") ? new VideoTrack(id) : new AudioTrack(id), s.ssrc));
                }
            }
            remoteSections = sections.size();
            sdpObserver.onSetSuccess();
            maybeConnect();
        });
    }

    /**
     * The candidate is ignored and the result only tells whether the connection is still open;
     * WebRTC applies the candidate and returns false when that fails.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed;
    }

    /**
     * The candidates are ignored, as with addIceCandidate.
     */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return !closed;
    }

    /** Reports built from this connection's own counters. */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        // The track is ignored, so the reports always cover every sender and receiver, where
        // WebRTC limits them to the given track.
        SIGNALING.execute(() -> statsObserver.onComplete(reports()));
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        connected = false;
        if (remoteFrames != null) {
            remoteFrames.cancel(false);
        }
        if (remoteAudio != null) {
            remoteAudio.cancel(false);
        }
        if (recording) {
            factory.audioDeviceModule.audioInput.stopRecording(false);
        }
        LIVE.remove(ufrag, this);
        for (RtpSender sender : senders) {
            if (sender.counter != null) {
                ((VideoTrack) sender.track()).removeSink(sender.counter);
            }
        }
        for (DataChannel channel : channels) {
            channel.setState(DataChannel.State.CLOSED);
        }
    }

    public void dispose() {
        // Only closes; WebRTC's dispose also disposes the senders and receivers and frees the
        // native connection.
        close();
    }

    /**
     * Messages go straight to the connection in this process whose ufrag the remote description
     * named, not over SCTP as in WebRTC; without such a peer they are dropped with no error.
     */
    void sendData(int channelId, DataChannel.Buffer buffer) {
        PeerConnection peer = remoteUfrag == null ? null : LIVE.get(remoteUfrag);
        if (peer == null || peer == this) {
            return;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate()).flip();
        final DataChannel.Buffer message = new DataChannel.Buffer(copy, buffer.binary);
        for (final DataChannel channel : peer.channels) {
            if (channel.id() == channelId) {
                SIGNALING.execute(() -> channel.receive(message));
            }
        }
    }

    private void maybeConnect() {
        if (connected || closed || local == null || remote == null) {
            return;
        }
        connected = true;
        connectedAtMs = System.currentTimeMillis();
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
        for (DataChannel channel : channels) {
            channel.setState(DataChannel.State.OPEN);
        }
        remoteFrames = MEDIA.scheduleAtFixedRate(this::feedRemoteFrames, 0, 66, TimeUnit.MILLISECONDS);
        remoteAudio = MEDIA.scheduleAtFixedRate(this::playRemoteAudio, 0, 10, TimeUnit.MILLISECONDS);
        for (RtpSender sender : senders) {
            if (!recording && sender.track() instanceof AudioTrack && factory.audioDeviceModule != null) {
                recording = factory.audioDeviceModule.audioInput.startRecording(false, null);
            }
        }
    }

    /** Every 10 ms, each enabled remote audio track plays one buffer (48 kHz mono silence). */
    private void playRemoteAudio() {
        for (RtpReceiver receiver : receivers) {
            if (connected && receiver.track() instanceof AudioTrack && receiver.track().enabled()) {
                ((AudioTrack) receiver.track()).play(48000, 1);
            }
        }
    }

    private void feedRemoteFrames() {
        for (RtpReceiver receiver : receivers) {
            if (connected && receiver.track() instanceof VideoTrack) {
                receiver.frames++;
                receiver.bytes += REMOTE_WIDTH * REMOTE_HEIGHT / 400;
                receiver.width = REMOTE_WIDTH;
                receiver.height = REMOTE_HEIGHT;
                ((VideoTrack) receiver.track()).deliver(new VideoFrame(
                        new NV21Buffer(REMOTE_FRAME, REMOTE_WIDTH, REMOTE_HEIGHT, null), 0, System.nanoTime()));
            }
        }
    }

    /**
     * Unlike WebRTC's measured stats, audio byte counts are made up at 4 bytes per connected
     * millisecond, so 2500 ms connected reports 10000 bytes and 10 packets, and loss and
     * round-trip time are fixed.
     */
    private StatsReport[] reports() {
        long now = System.currentTimeMillis();
        long ms = connected ? Math.max(1, now - connectedAtMs) : 1;
        long sent = 0;
        long received = 0;
        int bitrate = 0;
        List<StatsReport> reports = new ArrayList<>();
        for (RtpSender s : senders) {
            boolean video = s.track() instanceof VideoTrack;
            long bytes = video ? s.bytes : (connected ? ms * 4 : 0);
            sent += bytes;
            if (video) {
                Integer max = s.getParameters().encodings.isEmpty() ? null : s.getParameters().encodings.get(0).maxBitrateBps;
                // The bandwidth figures below are just the last video sender's first
                // maxBitrateBps, else 1000000, not an estimate as in WebRTC.
                bitrate = max != null ? max : 1000000;
            }
            List<String> v = new ArrayList<>(Arrays.asList("ssrc", String.valueOf(s.ssrc), "mediaType", s.track().kind(),
                    "googTrackId", s.track().id(), "bytesSent", String.valueOf(bytes), "packetsSent", String.valueOf(bytes / 1000),
                    "packetsLost", "0", "googRtt", "1", "googCodecName", video ? factory.videoCodec().name : "opus"));
            if (video) {
                v.addAll(Arrays.asList("googFrameWidthSent", String.valueOf(s.width), "googFrameHeightSent", String.valueOf(s.height),
                        "googFrameRateSent", String.valueOf(s.frames * 1000 / ms), "googFrameRateInput", String.valueOf(s.frames * 1000 / ms),
                        "framesEncoded", String.valueOf(s.frames)));
            } else {
                boolean silent = WebRtcAudioRecord.isMicrophoneMute() || !s.track().enabled();
                v.addAll(Arrays.asList("audioInputLevel", silent ? "0" : "3000"));
            }
            reports.add(report("ssrc_" + s.ssrc + "_send", "ssrc", now, v));
        }
        for (RtpReceiver r : receivers) {
            boolean video = r.track() instanceof VideoTrack;
            long bytes = video ? r.bytes : (connected ? ms * 4 : 0);
            received += bytes;
            List<String> v = new ArrayList<>(Arrays.asList("ssrc", String.valueOf(r.ssrc), "mediaType", r.track().kind(),
                    "googTrackId", r.track().id(), "bytesReceived", String.valueOf(bytes), "packetsReceived", String.valueOf(bytes / 1000),
                    "packetsLost", "0", "googCodecName", video ? "H264" : "opus"));
            if (video) {
                v.addAll(Arrays.asList("googFrameWidthReceived", String.valueOf(r.width), "googFrameHeightReceived", String.valueOf(r.height),
                        "googFrameRateReceived", String.valueOf(r.frames * 1000 / ms), "googFrameRateDecoded", String.valueOf(r.frames * 1000 / ms),
                        "googFrameRateOutput", String.valueOf(r.frames * 1000 / ms), "framesDecoded", String.valueOf(r.frames)));
            } else {
                v.addAll(Arrays.asList("voiceDecibel", ((AudioTrack) r.track()).volume > 0 && r.track().enabled() ? "-30" : "-127"));
            }
            reports.add(report("ssrc_" + r.ssrc + "_recv", "ssrc", now, v));
        }
        for (DataChannel channel : channels) {
            sent += channel.bytesSent;
        }
        // The candidate pair ids and the remote address are fixed values, not taken from any
        // gathered candidate.
        reports.add(report("Channel-audio-1", "googComponent", now, Arrays.asList("selectedCandidatePairId", "Conn-audio-1-0")));
        reports.add(report("Conn-audio-1-0", "googCandidatePair", now, Arrays.asList("googActiveConnection", String.valueOf(connected),
                "bytesSent", String.valueOf(sent), "bytesReceived", String.valueOf(received),
                "googLocalAddress", "127.0.0.1:" + port, "googRemoteAddress", "127.0.0.1:9",
                "googLocalCandidateType", "local", "googRemoteCandidateType", "local",
                "googReadable", String.valueOf(connected), "googWritable", String.valueOf(connected), "googRtt", "1")));
        String bps = String.valueOf(bitrate);
        reports.add(report("bweforvideo", "VideoBwe", now, Arrays.asList("googAvailableSendBandwidth", bps,
                "googTargetEncBitrate", bps, "googActualEncBitrate", bps, "googTransmitBitrate", bps,
                "googRetransmitBitrate", "0", "googBucketDelay", "0")));
        return reports.toArray(new StatsReport[0]);
    }

    private static StatsReport report(String id, String type, long timestamp, List<String> nameValues) {
        StatsReport.Value[] values = new StatsReport.Value[nameValues.size() / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value(nameValues.get(2 * i), nameValues.get(2 * i + 1));
        }
        return new StatsReport(id, type, timestamp, values);
    }

    /** One m-line: kind (audio, video, application), direction, ssrc, codec lines. */
    private static class Section {
        final String kind;
        String dir;
        long ssrc;
        final List<String> codec;

        Section(String kind, String dir, long ssrc, List<String> codec) {
            this.kind = kind;
            this.dir = dir;
            this.ssrc = ssrc;
            this.codec = codec;
        }
    }

    private static boolean hasKind(List<Section> sections, String kind) {
        for (Section s : sections) {
            if (s.kind.equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private List<String> codecLines(String kind) {
        if (kind.equals("audio")) {
            return new ArrayList<>(Arrays.asList("a=rtpmap:111 opus/48000/2"));
        }
        VideoCodecInfo codec = factory.videoCodec();
        List<String> lines = new ArrayList<>(Arrays.asList("a=rtpmap:96 " + codec.name + "/90000"));
        if (codec.params != null && !codec.params.isEmpty()) {
            StringBuilder fmtp = new StringBuilder("a=fmtp:96 ");
            for (Map.Entry<String, String> e : codec.params.entrySet()) {
                fmtp.append(fmtp.length() > 10 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
            }
            lines.add(fmtp.toString());
        }
        return lines;
    }

    private String text(List<Section> sections) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + port + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (int i = 0; i < sections.size(); i++) {
            sdp.append(' ').append(i);
        }
        sdp.append("\r\na=ice-ufrag:").append(ufrag).append("\r\n");
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);
            sdp.append(s.kind.equals("application") ? "m=application 9 UDP/DTLS/SCTP webrtc-datachannel"
                    : "m=" + s.kind + " 9 UDP/TLS/RTP/SAVPF " + (s.kind.equals("audio") ? 111 : 96));
            sdp.append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(i).append("\r\n");
            if (s.kind.equals("application")) {
                sdp.append("a=sctp-port:5000\r\n");
                continue;
            }
            sdp.append("a=").append(s.dir).append("\r\n");
            for (String line : s.codec) {
                sdp.append(line).append("\r\n");
            }
            if (s.ssrc != 0) {
                sdp.append("a=ssrc:").append(s.ssrc).append(" cname:").append(ufrag).append("\r\n");
            }
        }
        return sdp.toString();
    }

    static List<Section> parse(String sdp) {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new Section(line.substring(2, line.indexOf(' ')), null, 0, new ArrayList<>());
                sections.add(current);
            } else if (current == null) {
                continue;
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                current.dir = line.substring(2);
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:")) {
                current.codec.add(line);
            } else if (line.startsWith("a=ssrc:")) {
                current.ssrc = Long.parseLong(line.substring(7, line.indexOf(' ')));
            }
        }
        return sections;
    }

    private static String ufragOf(String sdp) {
        int i = sdp.indexOf("a=ice-ufrag:");
        return i < 0 ? null : sdp.substring(i + 12).split("\r?\n")[0];
    }

    /** Orange frames, to tell remote video from the blue camera preview. */
    private static byte[] remoteFrame() {
        byte[] d = new byte[REMOTE_WIDTH * REMOTE_HEIGHT * 3 / 2];
        Arrays.fill(d, 0, REMOTE_WIDTH * REMOTE_HEIGHT, (byte) 140);
        for (int i = REMOTE_WIDTH * REMOTE_HEIGHT; i + 1 < d.length; i += 2) {
            d[i] = (byte) 190;
            d[i + 1] = (byte) 80;
        }
        return d;
    }

    private static ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }
}
