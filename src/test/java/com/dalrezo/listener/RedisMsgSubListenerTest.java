package com.dalrezo.listener;

import com.dalrezo.CapturedOut;
import com.dalrezo.util.SysConfig;
import org.junit.Test;
import redis.clients.jedis.Jedis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RedisMsgSubListenerTest {

    @Test
    public void mainPrintsTheParsedSampleMessage() {
        String printed;
        // Capture is closed before the asserts, so a failure message goes to the real System.out.
        try (CapturedOut out = new CapturedOut()) {
            RedisMsgSubListener.main(new String[0]);
            printed = out.toString();
        }
        assertTrue(printed, printed.contains("title=调度作业"));
        assertTrue(printed, printed.contains("msgTypes=[20, 21, 22, 23]"));
        assertTrue(printed, printed.contains("users=[User(id=1280429520316649473"));
        assertTrue(printed, printed.contains("account=testuser"));
    }

    @Test
    public void lockTakesAFreeKeyRefusesAHeldOneAndTakesOverAnExpiredOne() throws Exception {
        RedisMsgSubListener listener = new RedisMsgSubListener();
        // No select is made, so these keys live in database 0.
        try (Jedis jedis = new Jedis(SysConfig.getProperty("redis.ip"), Integer.parseInt(SysConfig.getProperty("redis.port")))) {
            jedis.auth(SysConfig.getProperty("redis.pass"));
            // Keys left from an earlier run would make the first lock fail.
            jedis.del("test:lock:held", "test:lock:expired");

            assertTrue(listener.lock("test:lock:held", 60000));
            assertFalse(listener.lock("test:lock:held", 60000));

            // The 20 ms sleep outlasts the 1 ms expiry. The next call then takes the lock over,
            // and its 60000 ms expiry makes the call after it fail.
            assertTrue(listener.lock("test:lock:expired", 1));
            Thread.sleep(20);
            assertTrue(listener.lock("test:lock:expired", 60000));
            assertFalse(listener.lock("test:lock:expired", 60000));

            jedis.del("test:lock:held", "test:lock:expired");
        }
    }
}
