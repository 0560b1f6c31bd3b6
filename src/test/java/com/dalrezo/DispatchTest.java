/*
 * Runs push deliveries end to end against the stub socket.io server and a Redis reached through
 * SysConfig. Clients register by empNo, and each event they receive lands in a queue that the
 * assertions poll with 10-second limits. The dispatch test overrides SysConfig's private
 * properties by reflection to use database 1, then starts ConsumerServer. It then pushes queue
 * entries, publishes on the topic, and checks the coming events, the key clean-up, the Redis
 * connection count and resubscription after a kill. The other tests check chat delivery from
 * SocketUtil.sendMsg and from com.dalrezo.Test.main.
 */
package com.dalrezo;

import com.alibaba.fastjson.JSON;
import com.dalrezo.util.SocketUtil;
import com.dalrezo.util.SysConfig;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.args.ClientType;
import redis.clients.jedis.params.ClientKillParams;
import stub.PushServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that run through the push server, against its stand-in and a running Redis.
 */
public class DispatchTest {
    @BeforeClass
    public static void startPushServer() {
        // Runs once per class, so every test shares one server on socket.url's port.
        PushServer.start();
    }

    private static Jedis redis() {
        // Opens a new connection on each call; callers close it with try-with-resources.
        Jedis jedis = new Jedis(SysConfig.getProperty("redis.ip"), Integer.parseInt(SysConfig.getProperty("redis.port")));
        jedis.auth(SysConfig.getProperty("redis.pass"));
        return jedis;
    }

    /**
     * Connects a client registered under empNo and collects the given event that reaches it.
     */
    private static BlockingQueue<JSONObject> register(String empNo, String event) throws Exception {
        IO.Options options = new IO.Options();
        // Only the websocket transport is allowed, with no polling fallback.
        options.transports = new String[]{"websocket"};
        Socket socket = IO.socket(SysConfig.getProperty("socket.url"), options);
        BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        CountDownLatch registered = new CountDownLatch(1);
        // Listeners are attached before connect so that no early event is lost. Each event's first
        // argument is queued.
        socket.on(event, args -> received.add((JSONObject) args[0]));
        socket.on("register", args -> registered.countDown());
        // Registration is emitted on every connect event, and the stub server echoes register
        // back, which releases the latch.
        socket.on(Socket.EVENT_CONNECT, args -> {
            Map<String, String> map = new HashMap<>();
            map.put("empNo", empNo);
            socket.emit("register", map);
        });
        socket.connect();
        assertTrue("registered " + empNo, registered.await(10, TimeUnit.SECONDS));
        return received;
    }

    private static void awaitSubscriber(Jedis jedis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s until exactly one client subscribes to the channel. A
        // count of 2 would also spin until the assertion fails.
        while (!"1".equals(jedis.pubsubNumSub("TOPIC_DISPATCH:0000").get("TOPIC_DISPATCH:0000"))) {
            assertTrue("ConsumerServer subscribed", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    /**
     * A queue entry as the listener reads it: the message JSON stored as a JSON string.
     */
    private static String entry(String content, String msgTypes, String userIds) {
        Map<String, Object> message = new HashMap<>();
        message.put("title", "调度作业");
        message.put("bizType", "DISPATCH_ITEM");
        message.put("content", content);
        message.put("msgTypes", JSON.parseArray(msgTypes));
        message.put("userIds", userIds == null ? null : JSON.parseArray(userIds));
        // The message is encoded twice. The inner call gives the object's JSON text, and the outer
        // call wraps that text as a quoted JSON string, so {"a":1} becomes "{\"a\":1}". fastjson
        // omits null values by default, so a null userIds leaves that key out.
        return JSON.toJSONString(JSON.toJSONString(message));
    }

    @Test
    public void oneNotificationDrainsTheQueueAndSendsComingToEachListedUser() throws Exception {
        BlockingQueue<JSONObject> first = register("dispatch-1", "coming");
        BlockingQueue<JSONObject> second = register("dispatch-2", "coming");
        // the queue and the lock keys live in the configured database, here not the default one
        Field prop = SysConfig.class.getDeclaredField("prop");
        prop.setAccessible(true);
        ((Properties) prop.get(null)).setProperty("redis.database", "1");
        // Started only after the override, so ConsumerServer reads database 1.
        ConsumerServer.main(new String[0]);
        try (Jedis jedis = redis()) {
            // Pub/sub in Redis ignores the selected database, so awaitSubscriber and publish work
            // whichever database is selected.
            jedis.select(1);
            awaitSubscriber(jedis);
            String withoutUsers = entry("没有用户", "[\"20\"]", null);
            String notForWeb = entry("短信通知", "[\"21\"]", "[\"dispatch-2\"]");
            String forWeb = entry("您有一个\"调度作业\"\n请及时反馈", "[\"20\",\"21\"]", "[\"dispatch-1\",\"dispatch-2\"]");
            // LPUSH with several values inserts each at the head in turn, leaving the list as
            // [forWeb, notForWeb, withoutUsers].
            jedis.lpush("push:dispatch:message:0000", withoutUsers, notForWeb, forWeb);
            jedis.publish("TOPIC_DISPATCH:0000", "1");

            // The first coming event that dispatch-1 receives must carry forWeb's content.
            JSONObject coming = first.poll(10, TimeUnit.SECONDS);
            assertNotNull(coming);
            assertEquals("dispatch-1", coming.getString("recipientId"));
            assertEquals("您有一个\"调度作业\"\n请及时反馈", coming.getString("message"));
            assertEquals("调度作业", coming.getString("title"));
            assertEquals("DISPATCH_ITEM", coming.getString("bizType"));
            // the entries go out in order, so one sent for the entry without "20" would come first
            coming = second.poll(10, TimeUnit.SECONDS);
            assertNotNull(coming);
            assertEquals("您有一个\"调度作业\"\n请及时反馈", coming.getString("message"));

            // only this connection and the subscriber's stay open once the queue is drained
            long deadline = System.currentTimeMillis() + 10000;
            // Waits until the forWeb key is gone from database 1 and CLIENT LIST shows exactly two
            // lines. split drops the trailing empty string.
            while (jedis.exists(forWeb) || jedis.clientList().split("\n").length != 2) {
                assertTrue("lock released, connections closed: " + jedis.clientList(), System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
            assertFalse(jedis.exists(withoutUsers));
            assertEquals(0, jedis.llen("push:dispatch:message:0000").longValue());
            // Database 0 is checked too, so the key must not have been made in the default
            // database either.
            jedis.select(0);
            assertFalse(jedis.exists(forWeb));

            // a dropped subscription is made again
            jedis.clientKill(ClientKillParams.clientKillParams().type(ClientType.PUBSUB));
            awaitSubscriber(jedis);
            // The list lives in database 1, but the kill and awaitSubscriber left this connection
            // on database 0.
            jedis.select(1);
            jedis.lpush("push:dispatch:message:0000", entry("重新订阅", "[\"20\"]", "[\"dispatch-1\"]"));
            jedis.publish("TOPIC_DISPATCH:0000", "1");
            coming = first.poll(10, TimeUnit.SECONDS);
            assertNotNull(coming);
            assertEquals("重新订阅", coming.getString("message"));
        } finally {
            // Runs even when an assertion fails.
            SysConfig.loadPropData();
        }
    }

    @Test
    public void sendMsgDeliversAChatToTheRegisteredUser() throws Exception {
        BlockingQueue<JSONObject> chats = register("chat-1", "chat");
        SocketUtil.getInstance().sendMsg("chat-1", "请及时处理");
        JSONObject chat = chats.poll(10, TimeUnit.SECONDS);
        assertNotNull(chat);
        assertEquals("chat-1", chat.getString("recipientId"));
        assertEquals("请及时处理", chat.getString("message"));
        // The stub server forwards the event data unchanged, so sendType comes from sendMsg
        // itself.
        assertEquals("1", chat.getString("sendType"));
    }

    @Test
    public void testClientRegistersAndSendsItsChat() throws Exception {
        BlockingQueue<JSONObject> chats = register("1123598821738675201", "chat");
        // Capture starts before main so that its client's printed lines are collected.
        try (CapturedOut out = new CapturedOut()) {
            com.dalrezo.Test.main(new String[0]);
            JSONObject chat = chats.poll(10, TimeUnit.SECONDS);
            assertNotNull(chat);
            assertEquals("你有一个代办要处理", chat.getString("message"));
            long deadline = System.currentTimeMillis() + 10000;
            // The line is printed asynchronously, so the captured output is polled for up to 10 s
            // and shown in full if it never appears.
            while (!out.toString().contains("client: 收到msg->[{\"empNo\":\"1\",\"userName\":\"sssss\"}]")) {
                assertTrue(out.toString(), System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
        }
    }
}
