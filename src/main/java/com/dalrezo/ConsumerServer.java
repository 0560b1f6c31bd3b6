/*
 * Starts a background thread that subscribes a RedisMsgSubListener to one Redis channel; the
 * subscribe call blocks that non-daemon thread, which keeps the process running after main
 * returns.
 */
package com.dalrezo;

import com.dalrezo.listener.RedisMsgSubListener;
import com.dalrezo.util.RedisUtil;

public class ConsumerServer {
    public static void main(String[] args) {
        System.out.println("启动成功");

        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                    RedisMsgSubListener pubsub = new RedisMsgSubListener();
                    RedisUtil redisUtil = RedisUtil.getInstance();
                    redisUtil.subscribeMsg(pubsub, "TOPIC_DISPATCH:0000");
            }
        });
        t.start();
    }

}
