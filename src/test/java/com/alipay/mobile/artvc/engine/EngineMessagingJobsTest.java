/*
 * Drives a real engine against the harness's server and a scripted Peer to check messaging end to
 * end: IM sends and receives, data channel messages, invites and replies, custom raw requests and
 * the environment check. Most tests put the engine in a room with engineInRoom. The Peer then
 * joins that room, and the test alternates engine calls with peer.request and peer.await on
 * numbered opcmds. Listener callbacks are checked with await, which returns a callback's
 * arguments, and with find, which returns null when no such callback was seen. pump polls a
 * condition for a bounded time, and timeouts are driven by advancing the Robolectric main looper
 * clock.
 */
package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.Msg4SendDc;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.RtcEnvCheckParam;
import com.alipay.mobile.artvc.params.RtcEnvCheckResult;
import com.alipay.mobile.artvc.params.SubscribeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

/** IM and data channel, invite and reply, custom raw request, env check: from the engine's call to the room server and back. */
@RunWith(RobolectricTestRunner.class)
public class EngineMessagingJobsTest extends EngineHarness {

    @Test
    public void messageReachesThePeerAndThePeersReachesTheListener() throws Exception {
        // The peer joins the engine's room as "doc", using the same server as the engine.
        String[] room = engineInRoom("me");
        peer = new Peer(server.url());
        peer.join("doc", room);
        Msg4Send msg = new Msg4Send();
        msg.users = Collections.singletonList("doc");
        msg.msg = "hello";
        msg.msgId = 42;
        engine.sendMessage(msg);
        // onMsgSend reports code 0 for msgId 42, then the peer must see the matching 1242 notify
        // carrying the sender's uid and the text.
        await("onMsgSend", 0, 42L);
        JSONObject got = peer.await(1242);
        assertEquals("me", got.getString("uid"));
        assertEquals("hello", got.getString("msg"));
        // In the reverse direction the peer sends a 1029 IM request addressed to "me", and the
        // engine's listener reports it with "doc" as sender and msgId 7.
        peer.request(1029, "peer", new JSONArray().fluentAdd("me"), "msg", "hi back", "msgId", 7L, "timestamp", 1L);
        await("onMsgReceive", "doc", "hi back", 7L);
    }

    /** The engine's data-channel publish and its subscription of the peer's feed are joined to each other. */
    @Test
    public void dataChannelCarriesMessagesBothWays() throws Exception {
        String[] room = engineInRoom("me");
        SubscribeConfig.Option dcOnly = new SubscribeConfig.Option();
        dcOnly.recvDatachannel = true;
        // Auto-subscription is set to receive data channels only, and the engine publishes later
        // by an explicit call.
        engine.configAutoSubscribe(dcOnly);
        engine.setAutoPublishSubscribe(false, true);
        // With nothing published yet, a data channel send fails with code -1.
        assertEquals(-1, engine.sendMessageWithDataChannel(dc("early"), PublishVideoSource.VIDEO_SOURCE_DATACHANNEL).code);
        peer = new Peer(server.url());
        peer.join("doc", room);
        PublishConfig publish = new PublishConfig();
        publish.videoSource = PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
        publish.audioSource = PublishAudioSource.AUDIO_SOURCE_NULL;
        engine.publish(publish);
        // The peer learns the engine's feed id from the 1226 message and subscribes to it with
        // 1009; the 1010 reply gives the stream id of that subscription.
        String engineFeed = peer.await(1226).getJSONObject("feed").getString("feedId");
        peer.request(1009, "feed", JSON.parse("{\"feedId\":[\"" + engineFeed + "\"],\"strategy\":1}"));
        String toEngine = peer.await(1010).getString("streamId");
        JSONObject engineOffer = peer.await(1228, m -> "offer".equals(m.getJSONObject("msg").getString("type"))).getJSONObject("msg");
        peer.request(1007, "tag", "doc-dc", "mediaSource", "VIDEO_SOURCE_DATACHANNEL");
        String peerFeed = peer.await(1008).getString("streamId");
        // The engine's publish offer goes out under the peer's own publish stream, so the engine
        // answers it as its subscription; that answer is relayed under toEngine to complete the
        // engine's publish side.
        peer.request(1011, "streamId", peerFeed, "msg", engineOffer);
        JSONObject engineAnswer = peer.await(1228, m -> "answer".equals(m.getJSONObject("msg").getString("type"))).getJSONObject("msg");
        peer.request(1011, "streamId", toEngine, "msg", engineAnswer);
        // The second argument of onPublishNotify is the peer's feed, the one the engine subscribed
        // to.
        FeedInfo feed = (FeedInfo) await("onPublishNotify")[1];
        assertEquals(peerFeed, feed.feedId);
        // The channel opens only after negotiation finishes, so the send is retried for up to 10 s
        // until it returns 0.
        assertTrue("publish channel never opened", pump(10000, () ->
                engine.sendMessageWithDataChannel(dc("to subscriber"), PublishVideoSource.VIDEO_SOURCE_DATACHANNEL).code == 0));
        // A send on the publish channel and a send addressed to the subscribed feed each arrive,
        // and the listener's boolean argument differs between the two directions.
        await("onDatachannelMsg", "to subscriber", false);
        assertEquals(0, engine.sendMessageWithDataChannel(dc("to publisher"), feed).code);
        await("onDatachannelMsg", "to publisher", true);
    }

    /**
     * Wraps text as the byte payload of a data channel message, encoded with the platform default
     * charset.
     */
    private static Msg4SendDc dc(String text) {
        Msg4SendDc msg = new Msg4SendDc();
        msg.msg = text.getBytes();
        return msg;
    }

    @Test
    public void inviteAndReplyReachBothSides() throws Exception {
        String[] room = engineInRoom("me");
        peer = new Peer(server.url());
        peer.join("doc", room);
        InviteParams invite = new InviteParams();
        invite.inviteeUid = "doc";
        // The returned task id identifies this invite in every later callback and in the peer's
        // reply.
        String taskId = engine.invite(invite);
        await("onInviteResponse", taskId, 0);
        // The peer's 1238 notify names the inviter and the room it is invited to.
        JSONObject note = peer.await(1238);
        assertEquals("me", note.getString("inviter"));
        assertEquals(room[0], note.getString("roomId"));
        // The peer answers with reply 2 through 1027, quoting the task id as inviteId, and the
        // engine reports that same code.
        peer.request(1027, "uid", "doc", "roomId", room[0], "inviter", "me", "reply", 2, "inviteId", taskId);
        await("onReplyOfInviteNotify", taskId, "doc", 2);

        // the other way round: the peer invites the engine, which replies
        peer.request(1025, "invitee", "me", "inviteId", "inv-1", "extra", "{}");
        // The 1025 invite reaches the engine as onInviteNotify with the inviter and both elements
        // of the room array.
        await("onInviteNotify", "doc", room[0], room[1]);
        ReplyOfInviteParam reply = new ReplyOfInviteParam();
        reply.uid = "me";
        reply.roomId = room[0];
        reply.inviterUid = "doc";
        reply.inviteTaskId = "inv-1";
        reply.reply = ReplyOfInviteParam.REPLY_ACCEPT;
        engine.replyInvite(reply);
        await("onReplyResponse", "inv-1", 0);
        // Accepting is acknowledged with code 0, and the inviting peer receives a 1240 notify
        // naming the engine as invitee.
        assertEquals("me", peer.await(1240).getString("invitee"));
    }

    @Test
    public void inviteRulesAndTimeouts() throws Exception {
        InviteParams nobody = new InviteParams();
        nobody.inviteeUid = "nobody";
        engine(null);
        String outside = engine.invite(nobody);
        await("onInviteResponse", outside, 2); // not in a room
        String[] room = engineInRoom("me");
        String offline = engine.invite(nobody);
        await("onInviteResponse", offline, 4); // the server knows no such user

        peer = new Peer(server.url());
        peer.join("doc", room);
        InviteParams invite = new InviteParams();
        invite.inviteeUid = "doc";
        // A timeout of 1 is shorter than the 2 s the main looper is advanced below, so the invite
        // expires while the peer stays silent.
        invite.timeout = 1;
        String taskId = engine.invite(invite);
        await("onInviteResponse", engine.invite(invite), 3); // already inviting doc
        await("onInviteResponse", taskId, 0);
        // Advancing the main looper past the timeout fires the expiry, which is reported as
        // REPLY_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("onReplyOfInviteNotify", taskId, "doc", ReplyOfInviteParam.REPLY_TIMEOUT);
        // A late reply still gets its 1028 answer from the server, but the engine must not report
        // it; pump with a never-true condition just lets 300 ms pass for any stray callback.
        peer.request(1027, "uid", "doc", "roomId", room[0], "inviter", "me", "reply", 0, "inviteId", taskId);
        peer.await(1028);
        pump(300, () -> false);
        assertNull("a reply after the timeout", find("onReplyOfInviteNotify", taskId, "doc", 0));

        // a reply the server never answers times out; a second reply with that id is refused meanwhile
        server.stop(1000);
        ReplyOfInviteParam reply = new ReplyOfInviteParam();
        reply.inviteTaskId = "inv-2";
        reply.timeout = 1;
        engine.replyInvite(reply);
        engine.replyInvite(reply);
        // Code 3 for the duplicate arrives before the looper is advanced, and 5 for the first
        // reply only after.
        await("onReplyResponse", "inv-2", 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("onReplyResponse", "inv-2", 5);
    }

    @Test
    public void customRawRequestGetsItsResponse() {
        engineInRoom("me");
        // 1029 is the IM request opcmd, so it is rejected with null instead of an id.
        assertNull("a known opcmd is refused", engine.customRawRequest(1029, new JSONObject()));
        JSONObject body = new JSONObject();
        body.put("question", "ping");
        // Any other opcmd gets a request id, which the response callback carries as its first
        // argument.
        Long id = engine.customRawRequest(5001, body);
        assertNotNull(id);
        JSONObject resp = (JSONObject) await("onCustomRawResp", id, 5001)[3]; // named by the request
        // The response body carries back the question field that was sent.
        assertEquals("ping", resp.getString("question"));
    }

    @Test
    public void envCheckReportsOutsideARoomOnly() {
        // Arrays let the anonymous listeners store results for the test thread to poll.
        RtcEnvCheckResult[] got = new RtcEnvCheckResult[2];
        String[] refused = new String[1];
        engine(null).checkRtcEnv(new RtcEnvCheckParam(), new RtcEnvCheckListener() {
            @Override public void onCheckResult(RtcEnvCheckResult r) { got[0] = r; }
            @Override public void onCheckException(String msg) { }
        });
        // Outside a room the check completes with a result, and the microphone is reported OK.
        assertTrue("no env check result", pump(10000, () -> got[0] != null));
        assertEquals(RtcEnvCheckResult.MicResult.OK, got[0].microphone);
        engineInRoom("me");
        engine.checkRtcEnv(new RtcEnvCheckParam(), new RtcEnvCheckListener() {
            @Override public void onCheckResult(RtcEnvCheckResult r) { got[1] = r; }
            @Override public void onCheckException(String msg) { refused[0] = msg; }
        });
        // In a room the listener still gets a result, but the exception message must already be
        // set by then.
        assertTrue(pump(10000, () -> got[1] != null));
        assertEquals("cannot check in room", refused[0]);
    }

    @Test
    public void customRawRequestWithNoServerAddressFails() {
        engine(null);
        engine.customRawRequest(5001, new JSONObject());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With no server address the request cannot be answered; after 10 s of looper time the
        // engine reports error -1004 and no response callback.
        await("onError", -1004);
        assertNull(find("onCustomRawResp"));
    }
}
