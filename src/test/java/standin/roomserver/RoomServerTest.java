package standin.roomserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.function.Predicate;

/** Two raw protocol clients go through a 1:1 call against the room server. */
public class RoomServerTest {

    private RoomServer server;
    private Client alice;
    private Client bob;

    /** A bare signalling client that queues what the server sends. */
    static class Client extends ProtocolPeer {
        Client(String url) throws Exception {
            super(url);
            assertTrue(isOpen());
        }

        /** The next message with this opcmd (others are skipped). */
        @Override public JSONObject await(int opcmd, Predicate<JSONObject> test) {
            JSONObject m = super.await(opcmd, test);
            assertNotNull("no " + opcmd, m);
            return m;
        }

        /** The reply to a request: opcmd + 1, same requestId, code 0. */
        JSONObject reply(int opcmd, long id) {
            JSONObject r = await(opcmd + 1);
            assertEquals(id, r.getLongValue("requestId"));
            assertEquals(0, r.getIntValue("code"));
            return r;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new RoomServer(0);
        server.start();
        alice = new Client(server.url());
        bob = new Client(server.url());
    }

    @After
    public void tearDown() throws Exception {
        alice.closeBlocking();
        bob.closeBlocking();
        server.stop(1000);
    }

    @Test
    public void twoClientsCallThroughTheServer() throws Exception {
        JSONObject created = alice.reply(1001, alice.request(1001, "uid", "alice", "bizName", "b", "type", 0));
        String sA = created.getString("sessionId");
        assertTrue(created.getJSONObject("config").getIntValue("heartbeatInterval") > 0);

        JSONObject published = alice.reply(1007, alice.request(1007, "sessionId", sA, "tag", "t1",
                "mediaSource", "VIDEO_SOURCE_CAMERA"));
        String pA = published.getString("streamId");
        assertTrue(published.get("iceServers") instanceof JSONArray);
        assertEquals("VIDEO_SOURCE_CAMERA", published.getString("mediaSource"));
        assertEquals("t1", published.getString("tag"));
        JSONObject offer = JSON.parseObject("{\"type\":\"offer\",\"sdp\":{\"type\":\"offer\",\"sdp\":\"v=0 A\"}}");
        JSONObject cand = JSON.parseObject("{\"type\":\"candidate\",\"sdp\":{\"sdpMLineIndex\":0,\"sdpMid\":\"0\",\"candidate\":\"c1\"}}");
        alice.reply(1011, alice.request(1011, "sessionId", sA, "streamId", pA, "msg", offer));
        alice.reply(1011, alice.request(1011, "sessionId", sA, "streamId", pA, "msg", cand));

        // bob joins: he gets alice and her feed (1222), alice gets 1224
        String sB = bob.reply(1003, bob.request(1003, "uid", "bob", "roomId", created.getString("roomId"),
                "rtoken", created.getString("rtoken"))).getString("sessionId");
        assertNotEquals(sA, sB);
        JSONObject others = bob.await(1222);
        assertEquals(sB, others.getString("sessionId"));
        JSONObject p0 = others.getJSONArray("participants").getJSONObject(0);
        assertEquals("alice", p0.getString("uid"));
        assertEquals(pA, p0.getJSONArray("publish").getJSONObject(0).getString("feedId"));
        assertNotNull(p0.getJSONArray("subscribe"));
        JSONObject newUser = alice.await(1224);
        assertEquals("bob", newUser.getString("participant"));
        assertEquals(sA, newUser.getString("sessionId"));

        // bob publishes: alice sees 1226
        String pB = bob.reply(1007, bob.request(1007, "sessionId", sB, "tag", "t2",
                "mediaSource", "VIDEO_SOURCE_CAMERA")).getString("streamId");
        JSONObject feed = alice.await(1226).getJSONObject("feed");
        assertEquals("bob", feed.getString("uid"));
        assertEquals(pB, feed.getString("feedId"));

        // bob subscribes to alice: her offer and candidate are relayed to him on his stream
        JSONObject subscribed = bob.reply(1009, bob.request(1009, "sessionId", sB,
                "feed", JSON.parseObject("{\"feedId\":[\"" + pA + "\"],\"strategy\":1}")));
        String sStream = subscribed.getString("streamId");
        assertEquals(pA, subscribed.getJSONObject("feed").getJSONArray("feedId").getString(0));
        JSONObject relayedOffer = bob.await(1228);
        assertEquals(sStream, relayedOffer.getString("streamId"));
        assertEquals(sB, relayedOffer.getString("sessionId"));
        assertEquals("v=0 A", relayedOffer.getJSONObject("msg").getJSONObject("sdp").getString("sdp"));
        JSONObject relayedCand = bob.await(1228);
        assertEquals("c1", relayedCand.getJSONObject("msg").getJSONObject("sdp").getString("candidate"));
        assertNotEquals(relayedOffer.getLongValue("requestId"), relayedCand.getLongValue("requestId"));
        assertEquals("bob", alice.await(1232).getString("subscriber"));

        // bob's answer goes back to alice on her publish stream
        JSONObject answer = JSON.parseObject("{\"type\":\"answer\",\"sdp\":{\"type\":\"answer\",\"sdp\":\"v=0 B\"}}");
        bob.reply(1011, bob.request(1011, "sessionId", sB, "streamId", sStream, "msg", answer));
        JSONObject relayedAnswer = alice.await(1228);
        assertEquals(pA, relayedAnswer.getString("streamId"));
        assertEquals(sA, relayedAnswer.getString("sessionId"));
        assertEquals("answer", relayedAnswer.getJSONObject("msg").getString("type"));
        assertEquals("v=0 B", relayedAnswer.getJSONObject("msg").getJSONObject("sdp").getString("sdp"));

        // IM reaches the recipient and the sender
        alice.reply(1029, alice.request(1029, "sessionId", sA, "peer", new JSONArray().fluentAdd("bob"),
                "msg", "hi", "msgId", 7L, "timestamp", 1L));
        JSONObject im = bob.await(1242);
        assertEquals("alice", im.getString("uid"));
        assertEquals("hi", im.getString("msg"));
        assertEquals(7L, im.getLongValue("msgId"));
        assertEquals(sA, alice.await(1242).getString("sessionId"));

        // bob leaves: alice is told his feed is gone and that he left
        bob.reply(1005, bob.request(1005, "sessionId", sB));
        assertEquals(pB, alice.await(1230).getJSONObject("feed").getString("feedId"));
        JSONObject left = alice.await(1234);
        assertEquals("bob", left.getString("participant"));
        assertEquals(sA, left.getString("sessionId"));
        alice.reply(1017, alice.request(1017, "sessionId", sA));
    }
}
