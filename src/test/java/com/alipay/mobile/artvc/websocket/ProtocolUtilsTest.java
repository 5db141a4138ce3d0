/*
 * Checks both directions of the signalling JSON conversion. ProtocolUtils must parse server
 * replies and notifies into param holders, and it must serialise request holders into the opcmd
 * and key layout the server reads. A final test feeds raw notifies to
 * WebSocketProcessor.handleRecvMsg and captures what it hands to its SignalReceiver through a
 * dynamic proxy.
 */
package com.alipay.mobile.artvc.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.transfer.SignalReceiver;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Server messages into their holders and requests into the keys the server reads. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolUtilsTest {

    @Test
    public void roomAndStreamRepliesFillTheirHolders() {
        // Top-level code and msg go into baseResponseInfo; config and extra are kept as JSON text,
        // which is why they are parsed again to check them.
        CreateRoomRespInfo created = ProtocolUtils.convertToCreateRoomRespInfo("{\"opcmd\":1002,\"requestId\":7,\"code\":0,\"msg\":\"ok\","
                + "\"roomId\":\"r1\",\"sessionId\":\"s1\",\"rtoken\":\"t1\",\"config\":{\"heartbeatInterval\":10},\"extra\":{\"recordId\":\"rec\"}}");
        assertEquals(0, created.baseResponseInfo.code);
        assertEquals("ok", created.baseResponseInfo.msg);
        assertEquals(Arrays.asList("r1", "s1", "t1"), Arrays.asList(created.roomId, created.sessionId, created.rtoken));
        assertEquals(10, JSON.parseObject(created.config).getIntValue("heartbeatInterval"));
        assertEquals("rec", JSON.parseObject(created.extraInfo).getString("recordId"));

        PublishRespInfo published = ProtocolUtils.convertToPublishRespInfo("{\"opcmd\":1008,\"requestId\":9,\"code\":0,\"streamId\":\"p1\","
                + "\"iceServers\":[],\"tag\":\"cam\",\"mediaSource\":\"VIDEO_SOURCE_CAMERA\"}");
        assertEquals("p1", published.streamId);
        // iceServers is kept as its raw JSON text, here the empty array.
        assertEquals("[]", published.iceServers);
        assertEquals("cam", published.getTag());
        assertEquals("VIDEO_SOURCE_CAMERA", published.mediaSource);

        // feedId is read from the first element of the feed.feedId array, and requestId lands in
        // the field spelled reqeustId.
        SubscribeRespInfo subscribed = ProtocolUtils.convertToSubscribeRespInfo("{\"opcmd\":1010,\"requestId\":11,\"code\":0,\"streamId\":\"s-p1\",\"feed\":{\"feedId\":[\"p1\"]}}");
        assertEquals("s-p1", subscribed.streamId);
        assertEquals("p1", subscribed.feedId);
        assertEquals(11, subscribed.reqeustId);
    }

    @Test
    public void p2pMessagesRoundTripAndEqualCandidatesCountOnce() {
        // type and sdp come from msg.sdp; an offer carries no candidates, so the list is empty
        // rather than null.
        P2PInfo offer = ProtocolUtils.convertToP2PInfo(JSON.parseObject("{\"opcmd\":1228,\"sessionId\":\"s1\",\"streamId\":\"p1\","
                + "\"msg\":{\"type\":\"offer\",\"sdp\":{\"type\":\"offer\",\"sdp\":\"v=0\"}}}"));
        assertEquals(Arrays.asList("s1", "p1", "offer", "v=0"), Arrays.asList(offer.sessionId, offer.streamId, offer.type, offer.sdp));
        assertTrue(offer.candidates.isEmpty());

        String candidateMsg = "{\"opcmd\":1228,\"sessionId\":\"s1\",\"streamId\":\"p1\","
                + "\"msg\":{\"type\":\"candidate\",\"sdp\":{\"sdpMLineIndex\":1,\"sdpMid\":\"video\",\"candidate\":\"candidate:1 udp\"}}}";
        // For a candidate, sdpMLineIndex becomes label and sdpMid becomes id.
        P2PInfo candidate = ProtocolUtils.convertToP2PInfo(JSON.parseObject(candidateMsg));
        assertEquals(1, candidate.candidates.get(0).label);
        assertEquals("video", candidate.candidates.get(0).id);
        assertEquals("candidate:1 udp", candidate.candidates.get(0).candidate);

        // Two conversions of the same candidate text collapse to one set entry, so P2PInfo
        // equality and hash follow content; the offer stays distinct, giving 2.
        Set<P2PInfo> cached = new HashSet<>(Arrays.asList(offer, candidate, ProtocolUtils.convertToP2PInfo(JSON.parseObject(candidateMsg))));
        assertEquals(2, cached.size());

        // Serialising writes the same nested msg.sdp shape back under opcmd 1011.
        JSONObject sent = JSON.parseObject(ProtocolUtils.convertP2PInfo(candidate));
        assertEquals(1011, sent.getIntValue("opcmd"));
        assertEquals("p1", sent.getString("streamId"));
        assertEquals("candidate", sent.getJSONObject("msg").getString("type"));
        JSONObject sdp = sent.getJSONObject("msg").getJSONObject("sdp");
        assertEquals(1, sdp.getIntValue("sdpMLineIndex"));
        assertEquals("video", sdp.getString("sdpMid"));
        assertEquals("candidate:1 udp", sdp.getString("candidate"));
    }

    @Test
    public void requestsCarryTheKeysTheServerReads() {
        PublishReqInfo publish = new PublishReqInfo();
        publish.sessionId = "s1";
        publish.videoEnable = true;
        publish.resolution = "640x360";
        publish.fps = 15;
        publish.StreamTag = "cam";
        publish.mediaSource = "VIDEO_SOURCE_CAMERA";
        // The publish request nests resolution under profile.videoProfile and videoEnable under
        // profile, and StreamTag is written as tag.
        JSONObject p = JSON.parseObject(ProtocolUtils.convertPublishReqInfo(publish));
        assertEquals(1007, p.getIntValue("opcmd"));
        assertEquals("640x360", p.getJSONObject("profile").getJSONObject("videoProfile").getString("resolution"));
        assertTrue(p.getJSONObject("profile").getBooleanValue("videoEnable"));
        assertEquals("cam", p.getString("tag"));
        assertEquals("VIDEO_SOURCE_CAMERA", p.getString("mediaSource"));

        Msg4SendReqInfo im = new Msg4SendReqInfo();
        im.sessionId = "s1";
        im.users = Arrays.asList("u2", "u3");
        im.msg = "hi";
        im.msgId = 42;
        im.timestamp = 1000;
        // The recipient list is written under the key peer.
        JSONObject m = JSON.parseObject(ProtocolUtils.convertMsg4SendReqInfo(im));
        assertEquals(1029, m.getIntValue("opcmd"));
        assertEquals(Arrays.asList("u2", "u3"), m.getJSONArray("peer").toJavaList(String.class));
        assertEquals("hi", m.getString("msg"));
        assertEquals(42, m.getLongValue("msgId"));

        InviteReqInfo invite = new InviteReqInfo();
        InviteReqInfo other = new InviteReqInfo();
        // Each new InviteReqInfo gets a non-null task id of its own, different from another
        // instance's.
        assertFalse(invite.inviteTaskId == null || invite.inviteTaskId.equals(other.inviteTaskId));
        invite.sessionId = "s1";
        invite.inviteeUid = "u2";
        invite.audioEnable = true;
        invite.extraInfo = JSON.parseObject("{\"k\":\"v\"}");
        // The task id is sent as inviteId and the extra object is embedded as JSON. The enable
        // flags become 1 or 0 inside inviteInfo, and videoEnable was never set, so it is 0.
        JSONObject i = JSON.parseObject(ProtocolUtils.convertInviteReqInfo(invite));
        assertEquals(1025, i.getIntValue("opcmd"));
        assertEquals("u2", i.getString("invitee"));
        assertEquals(invite.inviteTaskId, i.getString("inviteId"));
        assertEquals("v", i.getJSONObject("extra").getString("k"));
        assertEquals(1, i.getJSONObject("inviteInfo").getIntValue("audioEnable"));
        assertEquals(0, i.getJSONObject("inviteInfo").getIntValue("videoEnable"));
    }

    @Test
    public void notifiesFillTheirHolders() throws Exception {
        // inviter maps to inviterUid, and a string extra is kept as it is.
        InviteNotifyInfo invited = ProtocolUtils.convertToInviteNotifyInfo("{\"opcmd\":1238,\"requestId\":12,\"roomId\":\"r1\",\"rtoken\":\"t1\",\"inviter\":\"u1\",\"extra\":\"x\"}");
        assertEquals(Arrays.asList("r1", "t1", "u1", "x"), Arrays.asList(invited.roomId, invited.rtoken, invited.inviterUid, invited.extraInfo));

        // 1242 and 1240 are read by the processor itself; it passes the holders to its receiver.
        HandlerThread thread = new HandlerThread("signal");
        thread.start();
        try {
            // The processor's Handler runs on this background thread and the receiver may be
            // called there, so results are read from a blocking queue with a 5 s limit.
            WebSocketProcessor processor = new WebSocketProcessor("ws://127.0.0.1:1/ws", false, new HandlerWrapper(new Handler(thread.getLooper()), null));
            BlockingQueue<Object> received = new LinkedBlockingQueue<>();
            // A dynamic proxy implements SignalReceiver, queueing the first argument of the two
            // notify callbacks and ignoring every other method.
            processor.setSignalReceiver((SignalReceiver) Proxy.newProxyInstance(SignalReceiver.class.getClassLoader(),
                    new Class<?>[]{SignalReceiver.class}, (proxy, method, args) -> {
                        if (method.getName().equals("recvMsgNotify") || method.getName().equals("recvReplyOfInviteNotify")) {
                            received.add(args[0]);
                        }
                        return null;
                    }));
            // currentSessionId is private, so reflection sets it to s1, the sessionId carried by
            // both messages below.
            Field session = WebSocketProcessor.class.getDeclaredField("currentSessionId");
            session.setAccessible(true);
            session.set(processor, "s1");

            // uid becomes user, and msgId and timestamp keep their numeric values.
            processor.handleRecvMsg("{\"opcmd\":1242,\"requestId\":13,\"sessionId\":\"s1\",\"uid\":\"u2\",\"msg\":\"hi\",\"msgId\":42,\"timestamp\":1000}");
            Msg4Receive msg = (Msg4Receive) received.poll(5, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("u2", "hi"), Arrays.asList(msg.user, msg.msg));
            assertEquals(42, msg.msgId);
            assertEquals(1000, msg.timestamp);

            // inviteInfo's 1 and 0 are read back as booleans, while invitee, inviteId and reply
            // fill their own fields.
            processor.handleRecvMsg("{\"opcmd\":1240,\"requestId\":14,\"sessionId\":\"s1\",\"roomId\":\"r1\",\"invitee\":\"u2\",\"reply\":2,"
                    + "\"inviteId\":\"task\",\"inviteInfo\":{\"audioEnable\":1,\"videoEnable\":0}}");
            ReplyOfInviteNotifyInfo reply = (ReplyOfInviteNotifyInfo) received.poll(5, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("r1", "u2", "task"), Arrays.asList(reply.roomId, reply.invitee, reply.inviteTaskId));
            assertEquals(2, reply.reply);
            assertTrue(reply.audioEnable);
            assertFalse(reply.videoEnable);
        } finally {
            // Quitting in finally stops the looper thread even when an assertion fails.
            thread.quit();
        }
    }
}
