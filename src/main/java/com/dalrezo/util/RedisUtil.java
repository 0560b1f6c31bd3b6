package com.dalrezo.util;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class RedisUtil {
    private static RedisUtil redisUtil = null;
    /**
     * One shared connection; it also serves as the subscribing connection, which blocks it once
     * subscribe is called.
     */
    private static Jedis jedis;

    private RedisUtil() {

    }

    /**
     * The method is synchronized so that only one instance and one authenticated connection are
     * ever created.
     */
    public synchronized static RedisUtil getInstance() {
        if (redisUtil == null) {
            jedis = new Jedis(SysConfig.getProperty("redis.ip"), Integer.valueOf(SysConfig.getProperty("redis.port")));
            jedis.auth(SysConfig.getProperty("redis.pass"));
            redisUtil = new RedisUtil();
        }
        return redisUtil;
    }

    public Jedis getJedis() {
        return jedis;
    }

    public void subscribeMsg(JedisPubSub jedisPubSub, String channels) {
        while (true) {
            try {
                // This blocks until the subscription ends. When the connection drops or the
                // listener throws, the error is printed and, a second later, a new connection
                // is opened and authenticated and the channel subscribed anew.
                jedis.subscribe(jedisPubSub, channels);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(1000);
                jedis.close();
                jedis = new Jedis(SysConfig.getProperty("redis.ip"), Integer.valueOf(SysConfig.getProperty("redis.port")));
                jedis.auth(SysConfig.getProperty("redis.pass"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
